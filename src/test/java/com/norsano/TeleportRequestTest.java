/*
 * Checks player-to-player requests end to end: /tpa and /tpahere, accepting and denying one or
 * all, cancelling, auto-accept, the send and receive screens, countdowns with damage and leaving,
 * and shutdown. Most tests use SHORT_TIMES, and a few pass their own JSON to test one timing rule.
 * Output is checked through printed lines, and one test also reads the chat components a player
 * received. The second group pins down the rules the commands rest on: self and duplicate
 * requests, expiry, cooldowns and the countdown cap.
 */
package com.norsano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import org.junit.jupiter.api.Test;

class TeleportRequestTest extends ConsoleTestBase {

    // ── One test a job ───────────────────────────────────────────────────────

    @Test
    void tpaSendsARequestWithAcceptAndDenyButtons() throws Exception {
        start(SHORT_TIMES);
        // The last target never joined, so it gets the "not found" reply instead of a request.
        run("join alice", "join bob", "alice /tpa bob", "alice /tpa carol");
        await("[alice] [TPA] Teleport request sent to [bob]. They have 30 seconds to respond.");
        await("[bob] [TPA] [alice] has requested to teleport to you. Click [ACCEPT] [DENY].");
        await("[alice] [TPA] Player not found or not online.");
        List<class_2561> chat = console.player("bob").chat;
        // This takes the last chat message the receiver got and the click event of each of its
        // sibling parts, and keeps the command each one runs. So the buttons must be separate
        // parts, each carrying its command.
        List<String> clicks = ((class_5250) chat.get(chat.size() - 1)).siblings.stream()
                .map(part -> ((class_5250) part).style.clickEvent())
                .filter(Objects::nonNull)
                .map(click -> ((class_2558.class_10609) click).comp_3506())
                .toList();
        // Accept comes before deny, and each names the requester so it acts on that request alone.
        assertEquals(List.of("/tpaccept alice", "/tpadeny alice"), clicks);
    }

    @Test
    void tpahereMovesTheReceiverToTheIssuer() throws Exception {
        start(SHORT_TIMES);
        run("join alice 10 70 10", "join bob", "alice /tpahere bob");
        await("[alice] [TPA] Requested [bob] to teleport to you.");
        await("[bob] [TPA] [alice] has requested that you teleport to them. Click [ACCEPT] [DENY].");
        run("bob /tpaccept alice");
        await("[bob] is now at 10.0 70.0 10.0 in minecraft:overworld");
        // The issuer stays put; only the receiver moves, to the issuer's position.
        assertFalse(printed("[alice] is now at"));
    }

    @Test
    void tpacceptAloneAcceptsEveryPendingRequest() throws Exception {
        start(SHORT_TIMES);
        // The receiver joins last at 5 70 5, and both other players send requests to it before one
        // /tpaccept with no name.
        run("join alice", "join carol", "join bob 5 70 5", "alice /tpa bob", "carol /tpa bob", "bob /tpaccept");
        await("[bob] [TPA] Accepted all 2 pending TPA request(s).");
        await("[alice] is now at 5.0 70.0 5.0");
        await("[carol] is now at 5.0 70.0 5.0");
        run("bob /tpaccept");
        // Accepting all empties the pending list, so a second /tpaccept finds nothing.
        await("[bob] (action bar) You have no pending TPA requests.");
    }

    @Test
    void tpacceptOnePlayerTeleportsAfterTheCountdownAndTellsOperators() throws Exception {
        start(SHORT_TIMES);
        // Only the third player is made operator, so the notice of the teleport goes to it and not
        // to the destination, which is not an operator.
        run("join alice", "join bob 100 70 -20 minecraft:the_nether", "join carol", "op carol",
                "alice /tpa bob", "bob /tpaccept alice");
        await("[bob] [TPA] [alice] has requested to teleport to you. Click [ACCEPT] [DENY].");
        // Both sides see the countdown in the action bar.
        await("[alice] (action bar) Teleporting in 1...");
        await("[bob] (action bar) Teleporting in 1...");
        await("[alice] is now at 100.0 70.0 -20.0 in minecraft:the_nether");
        await("[carol] [TPA] alice teleported to bob from minecraft:overworld to minecraft:the_nether");
        assertFalse(printed("[bob] [TPA] alice teleported"));
        run("bob /tpaccept zed");
        // A name that never joined gets the "no longer online" reply.
        await("[bob] [TPA] That player is no longer online.");
    }

    @Test
    void tpadenyAloneDeniesEveryRequestAndStartsCooldowns() throws Exception {
        start(SHORT_TIMES);
        run("join alice", "join carol", "join bob", "alice /tpa bob", "carol /tpa bob", "bob /tpadeny");
        await("[alice] [TPA] Your teleport request to [bob] was denied.");
        await("[carol] [TPA] Your teleport request to [bob] was denied.");
        await("[bob] [TPA] Denied all 2 pending TPA request(s).");
        // Denying all puts each requester on the 10-second cooldown from SHORT_TIMES, so a new
        // request is refused at once.
        run("carol /tpa bob");
        await("[carol] (action bar) You're on cooldown. Please wait 10s.");
    }

    @Test
    void tpadenyOnePlayerPutsThemOnCooldown() throws Exception {
        start(SHORT_TIMES);
        run("join alice", "join bob", "alice /tpa bob", "bob /tpadeny alice", "alice /tpa bob");
        await("[bob] [TPA] Denied [alice]'s teleport request.");
        await("[alice] [TPA] Your teleport request to [bob] was denied.");
        // The cooldown runs from the denial, so the second /tpa right after it is refused with the
        // full 10 seconds.
        await("[alice] (action bar) You're on cooldown. Please wait 10s.");
    }

    @Test
    void tpacancelWithdrawsOwnRequestsWithoutCooldown() throws Exception {
        start(SHORT_TIMES);
        run("join alice", "join bob", "alice /tpa bob", "alice /tpacancel");
        await("[bob] [TPA] [alice] cancelled their TPA request.");
        await("[alice] [TPA] Cancelled 1 outgoing TPA request(s).");
        run("alice /tpacancel");
        await("[alice] (action bar) You have no outgoing TPA requests to cancel.");
        // Cancelling starts no cooldown, so a new request goes through without any cooldown
        // message.
        run("alice /tpa bob");
        assertFalse(printed("cooldown"));
    }

    @Test
    void tpautoAcceptsRequestsAtOnceButNeverHereRequests() throws Exception {
        start(SHORT_TIMES);
        // /tpauto with no argument turns auto-accept on.
        run("join alice", "join bob 3 70 3", "bob /tpauto", "alice /tpa bob");
        await("[bob] [TPA] Auto-accept enabled.");
        await("[bob] [TPA] [alice] has requested to teleport to you. Auto-accepting...");
        await("[alice] is now at 3.0 70.0 3.0");
        run("alice /tpahere bob");
        // A /tpahere request is never auto-accepted and gets the usual buttons, even with
        // auto-accept on.
        await("[bob] [TPA] [alice] has requested that you teleport to them. Click [ACCEPT] [DENY].");
        // "false" turns it off and "true" turns it on again, so "enabled" is printed twice in all.
        run("bob /tpauto false", "bob /tpauto true");
        await("[bob] [TPA] Auto-accept disabled.");
        // The stream runs over a copy, since the server thread may still be adding lines to the
        // list.
        assertEquals(2, List.copyOf(out).stream().filter(line -> line.contains("Auto-accept enabled.")).count());
    }

    @Test
    void sendScreenListsTheOtherPlayersAndSendsOnClick() throws Exception {
        start(SHORT_TIMES);
        run("join alice", "join bob", "alice /tpa");
        // The 27-slot screen lists every other online player from slot 0, leaves the rest empty
        // and never lists the viewer.
        await("[alice] opens \"Send TPA Request\" (27 slots)\n  0: bob [minecraft:player_head] | Click to send TPA request\n  1:  ");
        assertFalse(printed(": alice [minecraft:player_head]"));
        run("alice click 0");
        await("[alice] [TPA] Teleport request sent to [bob].");
    }

    @Test
    void receiveScreenAcceptsAndDeniesPerRequest() throws Exception {
        start(SHORT_TIMES);
        run("join alice", "join bob 7 70 7", "bob /tparequests");
        // With no requests, a barrier in the centre slot 13 says so.
        await("13: No pending requests [minecraft:barrier]");
        run("alice /tpa bob", "bob /tparequests");
        // Each request uses one column: the head in the top row, accept in the row below (slot 9)
        // and deny in the third row (slot 18).
        await("  0: alice [minecraft:player_head] | Wants to teleport to you");
        await("  9: ✔ Accept [minecraft:lime_stained_glass_pane] | alice");
        await("  18: ✗ Deny [minecraft:red_stained_glass_pane] | alice");
        run("bob click 9");
        await("[alice] is now at 7.0 70.0 7.0");
        run("alice /tpa bob", "bob /tparequests", "bob click 18");
        await("[alice] [TPA] Your teleport request to [bob] was denied.");
    }

    @Test
    void damageCancelsARunningCountdownForBoth() throws Exception {
        // The three-second delay with a one-second countdown leaves time to hurt during it; expiry
        // and cooldown keep their defaults.
        start("{\"teleportDelaySeconds\": 3, \"countdownSeconds\": 1}");
        // The destination is hurt, not the traveller; both must be told, each from their own side.
        run("join alice", "join bob 9 70 9", "alice /tpa bob", "bob /tpaccept alice", "bob hurt 2");
        await("[bob] [TPA] Teleport cancelled because you took damage.");
        await("[alice] [TPA] Teleport cancelled because the other player took damage.");
        // A new countdown started before the cancelled one would have ended runs its full delay.
        Thread.sleep(1500);
        // The first countdown would have ended three seconds after the first accept. This one
        // starts 1.5 s after that accept, and 2 s later is past the old end but short of its own
        // three seconds, so nothing may have moved yet.
        run("alice /tpa bob", "bob /tpaccept alice");
        Thread.sleep(2000);
        assertFalse(printed("is now at"));
        // The teleport then comes once the new countdown's full three seconds are up.
        await("[alice] is now at 9.0 70.0 9.0");
    }

    @Test
    void leavingDropsRequestsBothWaysAndEndsCountdowns() throws Exception {
        start(SHORT_TIMES);
        // The leaving player both has an incoming request and has sent one, so each side is told.
        run("join alice", "join bob", "join carol", "alice /tpa bob", "bob /tpa carol", "leave bob");
        await("[alice] [TPA] [bob] left the game. Your TPA request has been cancelled.");
        await("[carol] [TPA] [bob] left the game. The TPA request has been cancelled.");
        // The request the leaving player sent is gone, so accepting finds none; that player then
        // rejoins and sends a new request.
        run("carol /tpaccept", "join bob", "bob /tpa alice");
        await("[carol] (action bar) You have no pending TPA requests.");
        // The traveller leaves during the countdown: the destination is told at its end.
        run("alice /tpaccept bob", "leave bob");
        await("[alice] [TPA] Teleport cancelled — the other player left before the teleport completed.");
        // The destination leaves: the traveller is told.
        run("join bob", "carol /tpa alice", "alice /tpaccept carol", "leave alice");
        await("[carol] [TPA] Teleport cancelled — the destination player left before the teleport completed.");
    }

    @Test
    void commandsFromTheConsoleAreRefused() throws Exception {
        start(SHORT_TIMES);
        run("join alice", "/tpa alice");
        // A command line without a player name runs as the console, which is refused.
        await("[console] This command can only be run by a player.");
    }

    @Test
    void stopShutsTheManagersSchedulerDown() throws Exception {
        // Threads alive before the start are taken first, so only threads started by the server
        // and manager count.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start(SHORT_TIMES);
        // A request is pending, so its expiry task is still scheduled when stop runs.
        run("join alice", "join bob", "alice /tpa bob", "stop");
        List<Thread> left = List.of();
        // This polls for up to 40 × 50 ms = 2 s for every new non-daemon thread to end.
        for (int i = 0; i < 40; i++) {
            left = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> !before.contains(t) && !t.isDaemon() && t.isAlive())
                    .toList();
            if (left.isEmpty()) break;
            Thread.sleep(50);
        }
        assertEquals(List.of(), left);
    }

    // ── The rules the jobs rest on ───────────────────────────────────────────

    @Test
    void selfTargetAndDuplicateRequestsAreRefused() throws Exception {
        start(SHORT_TIMES);
        // /tpahere to a player who already has a request from the same issuer counts as a
        // duplicate, just as a second /tpa would.
        run("join alice", "join bob", "alice /tpa alice", "alice /tpahere alice", "alice /tpa bob", "alice /tpahere bob");
        await("[alice] (action bar) You can't TPA to yourself.");
        await("[alice] (action bar) You can't TPA yourself to yourself.");
        await("[alice] (action bar) You already have a pending request to [bob].");
    }

    @Test
    void anExpiredRequestTellsBothAndStartsTheCooldown() throws Exception {
        // The one-second expiry ends the request quickly, and the 10-second cooldown is still
        // running when the next /tpa comes.
        start("{\"requestExpirySeconds\": 1, \"cooldownSeconds\": 10}");
        run("join alice", "join bob", "alice /tpa bob");
        await("[alice] [TPA] Your teleport request to [bob] has expired.");
        await("[bob] [TPA] Denied [alice]'s teleport request because it expired.");
        run("alice /tpa bob");
        // Expiry starts the cooldown the same way a denial does.
        await("[alice] (action bar) You're on cooldown.");
    }

    @Test
    void anAcceptedRequestStartsNoCooldown() throws Exception {
        start(SHORT_TIMES);
        run("join alice", "join bob 4 70 4", "alice /tpa bob", "bob /tpaccept alice");
        await("[alice] is now at 4.0 70.0 4.0");
        run("alice /tpa bob");
        // Acceptance starts no cooldown, so a new request to the same player goes through.
        assertFalse(printed("cooldown"));
    }

    @Test
    void theCountdownIsCappedAtTheDelay() throws Exception {
        // A countdown of 5 is capped at the two-second delay, so it starts at 2.
        start("{\"teleportDelaySeconds\": 2, \"countdownSeconds\": 5}");
        run("join alice", "join bob 6 70 6", "alice /tpa bob", "bob /tpaccept alice");
        await("[alice] (action bar) Teleporting in 2...");
        await("[alice] is now at 6.0 70.0 6.0");
        assertFalse(printed("Teleporting in 3..."));
    }

    @Test
    void theCooldownRoundsUpToWholeSeconds() throws Exception {
        // The remaining cooldown is rounded up: right after the denial, 2 s show as 2s; after a
        // 1.3 s sleep, about 0.7 s is left and shows as 1s.
        start("{\"cooldownSeconds\": 2}");
        run("join alice", "join bob", "alice /tpa bob", "bob /tpadeny", "alice /tpa bob");
        await("[alice] (action bar) You're on cooldown. Please wait 2s.");
        Thread.sleep(1300);
        run("alice /tpa bob");
        await("[alice] (action bar) You're on cooldown. Please wait 1s.");
    }
}
