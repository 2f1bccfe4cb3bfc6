// Stand-in for Minecraft's Inventory (class_1263): numbered item stacks.
package net.minecraft;

public interface class_1263 {
    boolean method_5443(class_1657 player);
    void method_5447(int slot, class_1799 stack);
    class_1799 method_5438(int slot);
}
