/*
 * Checks the home commands end to end on a server driven by console lines. It covers /sethome
 * saving at once, /home countdowns and teleports, the Homes and per-home action screens, renaming
 * through chat and tab completion. It also covers the rules around deleted homes, unloaded
 * dimensions and damage. Every test starts from SHORT_TIMES, so a one-second delay and countdown
 * finish well inside the five-second await window.
 */
package com.norsano;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class HomeTest extends ConsoleTestBase {

    // ── One test a job ───────────────────────────────────────────────────────

    @Test
    void sethomeStoresTheHomeInTheConfigAtOnce() throws Exception {
        start(SHORT_TIMES);
        // "join" takes x, y, z and a dimension id; the chat message drops the namespace from the
        // dimension, while the file keeps the full id.
        run("join alice 1.5 70 -3 minecraft:the_end", "alice /sethome My Base");
        await("[alice] [TPA] Home My Base set at 1.5, 70.0, -3.0 in the_end.");
        // The file is read straight after the message with no stop, so the home must already have
        // been written by save().
        String saved = Files.readString(gameDir.resolve("config/norsano.json"));
        assertTrue(saved.contains("\"My Base\"") && saved.contains("minecraft:the_end"), saved);
    }

    @Test
    void homeTeleportsAcrossDimensionsAfterTheCountdown() throws Exception {
        start(SHORT_TIMES);
        // The second /home for Base is refused while the first countdown runs, and the unknown
        // name is refused in the action bar without starting one.
        run("join alice 8 40 8 minecraft:the_nether", "alice /sethome Base", "alice move 0 64 0 minecraft:overworld",
                "alice /home Base", "alice /home Base", "alice /home Nowhere");
        await("[alice] [TPA] Teleporting to Base in 1 seconds...");
        await("[alice] (action bar) You're already waiting to teleport home.");
        await("[alice] (action bar) Home \"Nowhere\" not found. Use /sethome <name> first.");
        // With teleportDelaySeconds and countdownSeconds both 1, the countdown shows only the
        // number 1 before the teleport.
        await("[alice] (action bar) Teleporting to Base in 1...");
        await("[alice] is now at 8.0 40.0 8.0 in minecraft:the_nether");
        await("[alice] [TPA] Teleported to Base.");
    }

    @Test
    void homeScreenShowsHomesAndSetsOneInAnEmptySlot() throws Exception {
        start(SHORT_TIMES);
        run("join alice 2 64 3 minecraft:the_nether", "alice /sethome Base", "alice /home");
        // The 18-slot screen lists set homes with the default icon, position and dimension; an
        // empty slot offers a home named after its slot, so slot 1 shows "Home 2".
        await("[alice] opens \"Homes\" (18 slots)\n  0: Base [minecraft:lime_stained_glass_pane] | 2.0, 64.0, 3.0 | the_nether\n"
                + "  1: Home 2 [minecraft:gray_stained_glass_pane] | Click to set home");
        run("alice click 1");
        // Clicking the empty slot sets that default-named home at the player's current position.
        await("[alice] [TPA] Home Home 2 set at 2.0, 64.0, 3.0 in the_nether.");
    }

    @Test
    void homeActionMenuGoesHomeAndDeletes() throws Exception {
        start(SHORT_TIMES);
        run("join alice 5 64 5", "alice /sethome Base", "alice move 0 64 0", "alice /home", "alice click 0");
        // The 9-slot action menu puts filler between its buttons: go at 1, rename at 3, icon at 5
        // and delete at 7.
        await("[alice] opens \"Base\" (9 slots)\n  0:   [minecraft:gray_stained_glass_pane]\n  1: Go to Home [minecraft:ender_pearl] | Base");
        await("  3: Rename [minecraft:name_tag]");
        await("  5: Change Icon [minecraft:painting]");
        await("  7: Delete [minecraft:barrier] | Base");
        run("alice click 1");
        await("[alice] is now at 5.0 64.0 5.0 in minecraft:overworld");
        // Delete is slot 7 of the menu for slot 0; /home Base afterwards must report the name as
        // not found.
        run("alice /home", "alice click 0", "alice click 7", "alice /home Base");
        await("[alice] [TPA] Home Base deleted.");
        await("[alice] (action bar) Home \"Base\" not found.");
    }

    @Test
    void renameTakesTheNextChatLineWithoutBroadcastingIt() throws Exception {
        start(SHORT_TIMES);
        run("join alice", "alice /sethome Base", "alice /home", "alice click 0", "alice click 3");
        await("[alice] [TPA] Type the new name for Base in chat. Type cancel to abort.");
        // Only the first chat line after the prompt is taken as the new name and kept out of
        // public chat; the line after it is broadcast as usual.
        run("alice say Cabin", "alice say hello");
        await("[alice] [TPA] Home renamed from Base to Cabin.");
        await("<alice> hello");
        assertFalse(printed("<alice> Cabin"));
        // The home must be reachable under its new name.
        run("alice /home Cabin");
        await("[alice] [TPA] Teleporting to Cabin in 1 seconds...");
    }

    @Test
    void tabCompletesPlayerNamesAndOwnHomeNames() throws Exception {
        start(SHORT_TIMES);
        // Player names are filtered by prefix and listed in join order. /tpaccept with an empty
        // prefix lists every online player, including the one typing. /home completes only the
        // typing player's own homes, so another player's Bunker never appears.
        run("join alice", "join bob", "join bella", "alice /sethome Base", "alice /sethome Barn", "bob /sethome Bunker",
                "alice tab /tpa b", "alice tab /tpahere be", "alice tab /tpaccept ", "alice tab /tpadeny z", "alice tab /home B");
        await("[alice] suggestions: bob, bella");
        await("[alice] suggestions: bella");
        await("[alice] suggestions: alice, bob, bella");
        await("[alice] suggestions: (none)");
        await("[alice] suggestions: Base, Barn");
    }

    // ── The rules the jobs rest on ───────────────────────────────────────────

    @Test
    void aHomeDeletedWhileWaitingIsNotVisited() throws Exception {
        start(SHORT_TIMES);
        // The countdown for Base is still running when the home is deleted through its menu, so
        // the end of the countdown must find it gone and move no one.
        run("join alice", "alice /sethome Base", "alice /home Base", "alice /home", "alice click 0", "alice click 7");
        await("[alice] [TPA] That home was removed while you were waiting.");
        assertFalse(printed("is now at"));
    }

    @Test
    void aHomeInAWorldThatIsNotLoadedIsRefused() throws Exception {
        // The home is written straight into the config under the UUID that nameUUIDFromBytes gives
        // for "OfflinePlayer:alice", the key the joining player's homes are looked up by, and
        // names a dimension no loaded world has.
        start("{\"teleportDelaySeconds\": 1, \"homes\": {\"" + java.util.UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes())
                + "\": {\"Moon\": {\"dimension\": \"minecraft:the_moon\", \"x\": 1, \"y\": 2, \"z\": 3}}}}");
        run("join alice", "alice /home Moon");
        await("[alice] [TPA] That home's dimension is no longer available.");
    }

    @Test
    void damageCancelsAHomeCountdown() throws Exception {
        start(SHORT_TIMES);
        run("join alice", "alice /sethome Base", "alice /home Base", "alice hurt 1");
        await("[alice] [TPA] Home teleport cancelled because you took damage.");
        // This waits past the one-second delay to show that the cancelled countdown never
        // teleports.
        Thread.sleep(1500);
        assertFalse(printed("is now at"));
        // The cancelled countdown's tasks leave a new one, started before they are due, alone.
        run("alice move 5 64 5", "alice /sethome Far", "alice /home Base", "alice hurt 1", "alice /home Far");
        await("[alice] is now at 5.0 64.0 5.0");
        // The second countdown for Base, cancelled by the second hurt, must not complete alongside
        // Far's.
        assertFalse(printed("Teleported to Base"));
    }

    @Test
    void renameRefusesEmptyTakenAndMissingNamesAndCanBeCancelled() throws Exception {
        start(SHORT_TIMES);
        run("join alice", "alice /sethome Base", "alice /sethome Barn");
        // These three lines open the Homes screen, the first home's action menu and Rename, so
        // each run puts the player back into rename mode.
        String[] rename = {"alice /home", "alice click 0", "alice click 3"};
        run(rename);
        run("alice say cancel");
        await("[alice] [TPA] Rename cancelled.");
        run(rename);
        // A line of only spaces counts as an empty name.
        run("alice say   ");
        await("[alice] (action bar) Home name can't be empty.");
        run(rename);
        run("alice say Barn");
        await("[alice] (action bar) You already have a home named \"Barn\".");
        run(rename);
        // Rename mode is entered for Base, then Base is deleted through another menu before the
        // name arrives.
        run("alice /home", "alice click 0", "alice click 7", "alice say Shed");
        await("[alice] (action bar) Home \"Base\" no longer exists.");
        // No line typed in rename mode reaches public chat, neither "cancel" nor any refused name.
        assertFalse(printed("<alice>"));
    }
}
