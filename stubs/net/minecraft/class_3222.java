// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a connected player with a name, an offline-style
// UUID, a world, position and facing, and one open screen. What it is sent is printed by the server.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player's output goes to the server's print and to the chat list, where Minecraft's
 * ServerPlayerEntity sends packets to its client.
 */
public class class_3222 extends class_1657 {
    public final class_3244  field_13987 = new class_3244(this);
    public class_1703        field_7512;
    /** The chat lines the player's client would show, as sent, click events included. */
    public final List<class_2561> chat   = new CopyOnWriteArrayList<>();
    private final String     name;
    private final UUID       uuid;
    private final class_1661 inventory   = new class_1661();
    private class_3218       world;
    private double           x, y, z;
    private float            yaw, pitch;
    private boolean          disconnected;
    private int              syncId;

    public class_3222(String name, class_3218 world, double x, double y, double z) {
        this.name  = name;
        this.uuid  = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        setPosition(world, x, y, z);
    }

    public class_2561 method_5477()     { return class_2561.method_43470(name); }
    public UUID method_5667()           { return uuid; }
    public class_11560 method_72498()   { return new class_11560(uuid); }
    public class_3218 method_51469()    { return world; }
    public double method_23317()        { return x; }
    public double method_23318()        { return y; }
    public double method_23321()        { return z; }
    public float method_36454()         { return yaw; }
    public float method_36455()         { return pitch; }
    public boolean method_14239()       { return disconnected; }
    public class_2168 method_64396()    { return new class_2168(world.method_8503(), this); }

    /** The player walks somewhere; the server's console moves them too. */
    public void setPosition(class_3218 world, double x, double y, double z) {
        this.world = world;
        this.x     = x;
        this.y     = y;
        this.z     = z;
    }

    public void disconnect() { disconnected = true; }

    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch, boolean resetCamera) {
        setPosition(world, x, y, z);
        this.yaw   = yaw;
        this.pitch = pitch;
        print(String.format(Locale.ROOT, "is now at %.1f %.1f %.1f in %s", x, y, z, world.method_27983().method_29177()));
        return true;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        if (!overlay) chat.add(message);
        print((overlay ? "(action bar) " : "") + message.getString());
    }

    public OptionalInt method_17355(class_3908 factory) {
        if (field_7512 != null) method_7346();
        // The sync id only counts up here, while Minecraft wraps it to stay within 1 to 100. A
        // null menu from the factory throws here, where Minecraft gives OptionalInt.empty().
        field_7512 = factory.createMenu(++syncId, inventory, this);
        // One print for the whole screen, so lines from other threads don't land inside it.
        StringBuilder text = new StringBuilder("opens \"" + factory.method_5476().getString() + "\" (" + field_7512.field_7761.size() + " slots)");
        for (int i = 0; i < field_7512.field_7761.size(); i++) {
            class_1799 stack = field_7512.method_7611(i).method_7677();
            if (stack.method_7960()) continue;
            class_2561 customName = stack.method_58694(class_9334.field_49631);
            text.append("\n  ").append(i).append(": ");
            if (customName != null) text.append(customName.getString()).append(' ');
            text.append('[').append(class_7923.field_41178.method_10221(stack.method_7909())).append(']');
            class_9290 lore = stack.method_58694(class_9334.field_49632);
            if (lore != null) lore.comp_2400().forEach(line -> text.append(" | ").append(line.getString()));
        }
        print(text.toString());
        return OptionalInt.of(syncId);
    }

    public void method_7346() {
        if (field_7512 == null) return;
        // Having no screen is null here, while Minecraft falls back to the player's own inventory
        // handler and tells the client to close the screen.
        field_7512 = null;
        print("screen closed");
    }

    private void print(String text) { world.method_8503().print("[" + name + "] " + text); }
}
