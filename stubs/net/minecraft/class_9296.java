// Stand-in for Minecraft's ProfileComponent (class_9296): the profile whose skin a player head shows.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public final class class_9296 {
    private final GameProfile profile;

    private class_9296(GameProfile profile) { this.profile = profile; }

    public static class_9296 method_73307(GameProfile profile) { return new class_9296(profile); }
}
