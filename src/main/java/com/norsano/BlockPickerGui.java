package com.norsano;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;

/**
 * Lets a player choose a home's icon from the block items of the item registry, shown in registry
 * order one page at a time in a six-row chest. The bottom row holds the page buttons.
 */
public class BlockPickerGui {

    /**
     * Six rows of nine, matching the 6 rows passed to the super constructor; the click handler
     * checks indices against this bound.
     */
    public static final int CHEST_SIZE = 54;
    public static final int PAGE_SIZE  = 45; // rows 0..4 hold the blocks
    /**
     * The first and last slots of the bottom row, both at or past PAGE_SIZE, so a button slot is
     * never taken as a block.
     */
    public static final int PREV_SLOT  = 45;
    public static final int NEXT_SLOT  = 53;

    /**
     * Handles clicks by slot index, as HomeActionScreenHandler does: the blocks include glass panes
     * and barriers, so the filler and buttons can't be told apart from them by item.
     */
    public static class PickerScreenHandler extends class_1707 {

        private final class_3222  viewer;
        private final TpaManager  manager;
        private final String      homeName;
        private final int         page;
        private final boolean     hasNext;

        public PickerScreenHandler(int syncId, class_1661 playerInv, class_1277 inv,
                                   class_3222 viewer, TpaManager manager, String homeName,
                                   int page, boolean hasNext) {
            super(class_3917.field_17327, syncId, playerInv, inv, 6);
            this.viewer   = viewer;
            this.manager  = manager;
            this.homeName = homeName;
            this.page     = page;
            this.hasNext  = hasNext;
        }

        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            // Indices outside the 54 chest slots keep the default handling.
            if (slotIndex < 0 || slotIndex >= CHEST_SIZE) {
                super.method_7593(slotIndex, button, actionType, player);
                return;
            }

            // The page buttons are only there when that page exists; the rest of the row is filler.
            if (slotIndex == PREV_SLOT && page > 0) {
                viewer.method_7346();
                open(viewer, manager, homeName, page - 1);
                return;
            }
            if (slotIndex == NEXT_SLOT && hasNext) {
                viewer.method_7346();
                open(viewer, manager, homeName, page + 1);
                return;
            }

            // A bottom-row slot that isn't an active button only holds filler, and an empty block
            // slot on the last page holds nothing. Both end here with no effect.
            class_1799 clicked = this.method_7611(slotIndex).method_7677();
            if (slotIndex >= PAGE_SIZE || clicked.method_7960()) return;

            // The picker closes before the lookup, so a missing home leaves no screen open.
            viewer.method_7346();
            // The home may have been renamed or deleted while the picker was open.
            TpaConfig.HomeData home = manager.getPlayerHomes(viewer).get(homeName);
            if (home == null) {
                viewer.method_7353(tpaMessage("Home \"" + homeName + "\" no longer exists."), false);
                return;
            }
            // The icon is stored as the item id, which TpaGui.resolveIconItem reads back.
            home.icon = class_7923.field_41178.method_10221(clicked.method_7909()).toString();
            // Written at once so the icon survives a restart. A failed write throws
            // UncheckedIOException out of the click after the icon has already changed in memory.
            manager.getConfig().save();
            viewer.method_7353(tpaMessage("Icon of " + homeName + " set to " + home.icon + "."), false);
            // Goes back to the homes screen, which shows the new icon.
            TpaGui.openHomeGui(viewer, manager);
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return true;
        }
    }

    /**
     * Opens the given page, page 0 being the first.
     */
    public static void open(class_3222 viewer, TpaManager manager, String homeName, int page) {
        // Rebuilt on every page turn, so page boundaries hold only while the registry's contents
        // stay the same.
        List<class_1792> blocks = class_7923.field_41178.method_10220()
                .filter(item -> item instanceof class_1747)
                .toList();
        // For example, page 2 starts at index 90 and has a next page only when 135 < size. With
        // exactly 135 blocks, page 2 is the last.
        int first = page * PAGE_SIZE;
        boolean hasNext = first + PAGE_SIZE < blocks.size();

        class_1277 inv = new class_1277(CHEST_SIZE) {
            @Override public boolean method_5443(class_1657 player) { return true; }
        };
        // The last page fills only what is left and its other block slots stay empty. A page past
        // the end shows no blocks.
        for (int i = 0; i < PAGE_SIZE && first + i < blocks.size(); i++) {
            inv.method_5447(i, new class_1799(blocks.get(first + i)));
        }

        // Every bottom-row slot gets its own copy of one stack labelled with a single space.
        class_1799 filler = new class_1799(net.minecraft.class_1802.field_8871);
        filler.method_57379(net.minecraft.class_9334.field_49631, class_2561.method_43470(" "));
        for (int i = PAGE_SIZE; i < CHEST_SIZE; i++) inv.method_5447(i, filler.method_7972());
        // Buttons overwrite the filler only under the same page > 0 and hasNext tests the handler
        // acts on.
        if (page > 0) inv.method_5447(PREV_SLOT, pageButton("← Previous Page"));
        if (hasNext)  inv.method_5447(NEXT_SLOT, pageButton("Next Page →"));

        // The title counts from 1, so page 0 reads "(1)".
        viewer.method_17355(new class_747(
                (syncId, playerInv, player) -> new PickerScreenHandler(
                        syncId, playerInv, inv, viewer, manager, homeName, page, hasNext),
                class_2561.method_43470("Icon for " + homeName + " (" + (page + 1) + ")")
                        .method_27692(class_124.field_1065)
        ));
    }

    /**
     * Both buttons are the same item and differ only in label; the handler tells them apart by
     * slot.
     */
    private static class_1799 pageButton(String label) {
        class_1799 button = new class_1799(net.minecraft.class_1802.field_8581);
        button.method_57379(net.minecraft.class_9334.field_49631,
                class_2561.method_43470(label).method_27692(class_124.field_1054));
        return button;
    }

    private static class_2561 tpaMessage(String text) {
        return class_2561.method_43470("[TPA] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(text).method_27692(class_124.field_1068));
    }
}
