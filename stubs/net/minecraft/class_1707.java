// Stand-in for Minecraft's GenericContainerScreenHandler (class_1707): a chest screen of rows x 9 slots.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventory;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        this.inventory = inventory;
        for (int i = 0; i < rows * 9; i++) method_7621(new class_1735(inventory, i));
    }

    @Override
    public boolean method_7597(class_1657 player) { return inventory.method_5443(player); }
}
