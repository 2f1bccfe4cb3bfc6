// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, a player or the console.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3222      player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer method_9211() { return server; }

    public void method_9213(class_2561 message) {
        class_5250 error = class_2561.method_43470("").method_10852(message).method_27692(class_124.field_1061);
        if (player != null) player.method_7353(error, false);
        else server.print("[console] " + error.getString());
    }
}
