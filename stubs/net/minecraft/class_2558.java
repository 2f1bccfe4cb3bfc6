// Stand-in for Minecraft's ClickEvent (class_2558); RunCommand runs a command as the clicking player.
package net.minecraft;

public interface class_2558 {
    record class_10609(String comp_3506) implements class_2558 {}
}
