/*
 * Drives the icon picker through console lines and checks the printed screens, chat and saved
 * file. A home is set, its action menu opened from the Homes screen, and slot 5 (Change Icon)
 * clicked to reach the picker. Pages are then turned by slot number and a block is chosen.
 */
package com.norsano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.class_1802;
import org.junit.jupiter.api.Test;

class BlockPickerGuiTest extends ConsoleTestBase {

    @Test
    void aBlockChosenOnTheSecondPageBecomesTheHomesIcon() throws Exception {
        start(SHORT_TIMES);
        run("join alice", "alice /sethome Base", "alice /home", "alice click 0", "alice click 5");
        // Page 1 starts at the first block items in registry order; "(1)" in the title is page
        // index 0 plus one.
        await("[alice] opens \"Icon for Base (1)\" (54 slots)\n  0: [minecraft:stone]\n  1: [minecraft:granite]");
        await("  53: Next Page → [minecraft:lime_stained_glass_pane]");
        assertFalse(printed("Previous Page"));
        // Slot 45 is filler on the first page, since it only turns back when page > 0, so only the
        // click on 53 opens page 2.
        run("alice click 45", "alice click 53");
        await("[alice] opens \"Icon for Base (2)\" (54 slots)\n  0: [minecraft:snow_block]\n  1: [minecraft:clay]");
        await("  45: ← Previous Page [minecraft:lime_stained_glass_pane]");
        // Items that are not block items, such as the ender pearl, are filtered out before paging.
        assertFalse(printed(": [minecraft:ender_pearl]"), "only block items are listed");
        run("alice click 1");
        await("[alice] [TPA] Icon of Base set to minecraft:clay.");
        // The Homes screen shows the new icon, read back from the item id that was stored.
        await("[alice] opens \"Homes\" (18 slots)\n  0: Base [minecraft:clay]");
        assertTrue(Files.readString(gameDir.resolve("config/norsano.json")).contains("\"icon\": \"minecraft:clay\""));
    }

    @Test
    void aHomeRenamedWhileThePickerIsOpenIsNotGivenTheIcon() throws Exception {
        start(SHORT_TIMES);
        // Rename is begun from slot 3 and the picker is opened from a second menu, so the chat
        // line "Cabin" renames Base while the picker is open; the later click then finds no home
        // by that name.
        run("join alice", "alice /sethome Base", "alice /home", "alice click 0", "alice click 3",
                "alice /home", "alice click 0", "alice click 5", "alice say Cabin", "alice click 0");
        await("[alice] [TPA] Home \"Base\" no longer exists.");
        assertFalse(printed("Icon of"));
    }

    @Test
    void resolveIconItemFallsBackForMissingUnknownOrMalformedIds() {
        // The expected item is looked up in the registry by the id "stone", so the test does not
        // depend on an item constant.
        assertTrue(TpaGui.resolveIconItem("minecraft:stone").method_31574(net.minecraft.class_7923.field_41178
                .method_17966(net.minecraft.class_2960.method_60654("stone")).orElseThrow()));
        // Null, empty, unknown, unparsable and air ids must all give the same default item, which
        // the page buttons also use.
        for (String id : new String[] {null, "", "minecraft:nothing", "Not An Id!", "minecraft:air"}) {
            assertTrue(TpaGui.resolveIconItem(id).method_31574(class_1802.field_8581), String.valueOf(id));
        }
    }
}
