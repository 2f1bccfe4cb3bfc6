// Stand-in for Minecraft's Slot (class_1735): one slot of a screen, over an inventory's stack.
package net.minecraft;

public class class_1735 {
    private final class_1263 inventory;
    private final int        index;

    public class_1735(class_1263 inventory, int index) {
        this.inventory = inventory;
        this.index     = index;
    }

    public class_1799 method_7677() { return inventory.method_5438(index); }
}
