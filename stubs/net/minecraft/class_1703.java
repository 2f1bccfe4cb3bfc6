// Stand-in for Minecraft's ScreenHandler (class_1703): the slots of an open screen and its clicks. The
// stand-in keeps no cursor stack, so a click that no subclass handles changes nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();

    protected class_1703(class_3917<?> type, int syncId) {}

    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    public class_1735 method_7611(int index) { return field_7761.get(index); }

    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {}

    public abstract boolean method_7597(class_1657 player);
}
