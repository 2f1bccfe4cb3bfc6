/*
 * Runs player-to-player teleport requests and named home teleports, keeping all state in
 * concurrent maps keyed by player UUID. A request is stored under its receiver with an expiry
 * timer. Accepting it, by command or through auto-accept, starts a countdown, while a denial, an
 * expiry or the receiver leaving puts the issuer on cooldown. Each countdown gets a fresh token
 * object, so damage, a disconnect or a newer countdown stops the scheduled steps by removing or
 * replacing that token. Homes live in the config's homes map and are saved after each change, and
 * a rename is split between startHomeRename and the player's next chat line through
 * handleChatRename.
 */
package com.norsano;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Coordinates teleport requests between players, the countdowns before each teleport, and home
 * teleports. Every piece of state is keyed by player UUID. Scheduled work runs on a two-thread
 * scheduler, not the server thread. Only the actual teleport and a request's expiry are handed
 * back to the server through execute().
 */
public class TpaManager {

    /**
     * All log output, including each completed request teleport and home trip, goes to the logger
     * named norsano.
     */
    private static final Logger LOGGER  = LoggerFactory.getLogger("norsano");
    /**
     * Delays, countdown length, cooldown length, expiry and cancelOnDamage are read from this
     * object on each use. Its homes map is changed here and then written out through save().
     */
    private final TpaConfig config;

    /**
     * Holds incoming requests, keyed by receiver, in arrival order. A receiver's list is removed
     * from the map once it becomes empty, so callers treat a missing entry and an empty list the
     * same way. The lists are plain ArrayLists, so they are only changed on the server thread.
     */
    private final Map<UUID, List<TpaRequest>>  pendingRequests = new ConcurrentHashMap<>();
    /**
     * Expiry timers keyed by requestKey, so there is at most one per issuer and receiver pair.
     * Each path that ends a request (accept, deny, cancel, disconnect or the expiry itself)
     * removes the entry, and all but the expiry also cancel the task.
     */
    private final Map<String, ScheduledFuture<?>> expiryTasks  = new ConcurrentHashMap<>();
    /**
     * Holds, per issuer, the System.currentTimeMillis() time of the last denial or expiry that
     * started a cooldown. An entry only counts while hasCooldown finds it younger than
     * cooldownSeconds, and older entries are removed there when they are next checked.
     */
    private final Map<UUID, Long>              cooldowns       = new ConcurrentHashMap<>();
    /**
     * Links the two players of each running request countdown in both directions, so handleDamage
     * can find the partner of whichever side was hit and clear both.
     */
    private final Map<UUID, UUID>              activeTeleportPairs = new ConcurrentHashMap<>();
    /**
     * Maps both the traveller and the destination of every running countdown to that countdown's
     * token. The scheduled ticks and the final step only check the traveller's entry, so removing
     * the traveller, or a later countdown's token, is what stops a teleport.
     */
    private final Map<UUID, Object>            activeTeleports = new ConcurrentHashMap<>();
    /**
     * Receivers listed here have plain requests started at once by submitRequest, with no buttons
     * and no expiry timer. submitHereRequest does not consult this set.
     */
    private final Set<UUID>                    autoAcceptPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Maps players waiting on a home teleport to that countdown's token. Removing a player, or a
     * later countdown's token, makes the pending tasks of the earlier one quietly do nothing.
     */
    private final Map<UUID, Object>            homeCountdowns  = new ConcurrentHashMap<>();
    /**
     * Maps a player to the old name of the home they are renaming. Their next chat line is taken
     * as the new name by handleChatRename, which removes the entry whatever the outcome.
     */
    private final Map<UUID, String>            pendingRenames  = new ConcurrentHashMap<>();

    /**
     * Uses two threads, so expiry timers and countdown ticks can run alongside each other.
     * Countdown messages sent from here to players run off the server thread.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    /**
     * Nothing is loaded here, and homes are read from the config object as it stands at each call.
     */
    public TpaManager(TpaConfig config) {
        this.config = config;
    }

    /**
     * Each call returns a new text object, because every message built here appends its own parts
     * onto the prefix.
     */
    private class_5250 tpaPrefix() {
        return class_2561.method_43470("[TPA] ").method_27692(class_124.field_1065);
    }

    /**
     * Puts a player name in brackets and its own color, so names stand apart from the surrounding
     * message text.
     */
    private class_5250 username(String name) {
        return class_2561.method_43470("[" + name + "]").method_27692(class_124.field_1054);
    }

    /**
     * Joins the two UUIDs with an arrow, so the key depends on direction: a request from A to B
     * and one from B to A get separate expiry timers.
     */
    private String requestKey(UUID issuerUUID, UUID receiverUUID) {
        return issuerUUID.toString() + "->" + receiverUUID.toString();
    }

    /**
     * Sends the text with the true flag, the same form the countdown messages use, and plays a
     * sound at the player's position in their own world.
     */
    private void sendError(class_3222 player, String message) {
        player.method_7353(class_2561.method_43470(message).method_27692(class_124.field_1061), true);
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_15008, class_3419.field_15248, 1.0f, 1.0f);
    }

    /**
     * Flips the current state and lets setAutoAccept both update the set and confirm the new state
     * to the player.
     */
    public void toggleAutoAccept(class_3222 player) {
        boolean nowEnabled = !autoAcceptPlayers.contains(player.method_5667());
        setAutoAccept(player, nowEnabled);
    }

    /**
     * When called directly with a value the player already has, the set is unchanged but the
     * confirmation is still sent.
     */
    public void setAutoAccept(class_3222 player, boolean enabled) {
        if (enabled) autoAcceptPlayers.add(player.method_5667());
        else         autoAcceptPlayers.remove(player.method_5667());

        player.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Auto-accept ").method_27692(class_124.field_1068))
                        .method_10852(enabled
                                ? class_2561.method_43470("enabled").method_27692(class_124.field_1060)
                                : class_2561.method_43470("disabled").method_27692(class_124.field_1061))
                        .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1068)),
                false
        );
    }

    /**
     * Validates and stores a request for the issuer to travel to the receiver. The checks run in
     * the order cooldown, self, duplicate. A duplicate is any request already queued from this
     * issuer to this receiver, including a here request, since both kinds share the receiver's
     * list. The request then either starts at once through auto-accept or waits for /tpaccept,
     * /tpadeny or its expiry timer.
     */
    public void submitRequest(class_3222 issuer, class_3222 receiver) {
        UUID issuerUUID   = issuer.method_5667();
        UUID receiverUUID = receiver.method_5667();

        // Cooldown is checked first, so an issuer on cooldown gets that message even when they
        // also target themselves.
        if (hasCooldown(issuerUUID)) {
            long remaining = getRemainingCooldown(issuerUUID);
            sendError(issuer, "You're on cooldown. Please wait " + remaining + "s.");
            return;
        }
        if (issuerUUID.equals(receiverUUID)) {
            sendError(issuer, "You can't TPA to yourself.");
            return;
        }

        // Only the receiver's queue is scanned, so the same issuer may have requests waiting with
        // several receivers at once.
        List<TpaRequest> existing = pendingRequests.get(receiverUUID);
        if (existing != null) {
            boolean alreadySent = existing.stream()
                    .anyMatch(r -> r.issuer.method_5667().equals(issuerUUID));
            if (alreadySent) {
                sendError(issuer, "You already have a pending request to [" + receiver.method_5477().getString() + "].");
                return;
            }
        }

        // The false flag marks a plain request, so on acceptance the issuer is the one who moves.
        TpaRequest request = new TpaRequest(issuer, receiver, config.requestExpirySeconds, false);
        // The request is stored before the auto-accept check and taken back out in that branch, so
        // on the auto-accept path it never stays queued and no expiry timer or cooldown is
        // involved.
        pendingRequests.computeIfAbsent(receiverUUID, k -> new ArrayList<>()).add(request);

        issuer.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Teleport request sent to ").method_27692(class_124.field_1068))
                        .method_10852(username(receiver.method_5477().getString()))
                        .method_10852(class_2561.method_43470(". They have " + config.requestExpirySeconds + " seconds to respond.").method_27692(class_124.field_1068)),
                false
        );
        issuer.method_51469().method_43128(null, issuer.method_23317(), issuer.method_23318(), issuer.method_23321(),
                class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);

        // Auto-accept starts the countdown straight away. The issuer gets no accepted message
        // here, unlike in acceptRequest, only the earlier sent message.
        if (autoAcceptPlayers.contains(receiverUUID)) {
            class_5250 autoMsg = tpaPrefix()
                    .method_10852(username(issuer.method_5477().getString()))
                    .method_10852(class_2561.method_43470(" has requested to teleport to you. Auto-accepting...").method_27692(class_124.field_1068));
            receiver.method_7353(autoMsg, false);
            receiver.method_51469().method_43128(null, receiver.method_23317(), receiver.method_23318(), receiver.method_23321(),
                    class_3417.field_14709, class_3419.field_15248, 1.0f, 2.0f);

            // Re-fetches the list and drops the map entry when this was the only request, keeping
            // the rule that no receiver has an empty list stored.
            List<TpaRequest> reqs = pendingRequests.get(receiverUUID);
            if (reqs != null) reqs.remove(request);
            if (reqs != null && reqs.isEmpty()) pendingRequests.remove(receiverUUID);

            startTeleportCountdown(issuer, receiver, false);
            return;
        }

        // The clickable buttons carry the issuer's name, not the UUID, as the command argument,
        // and the hover text repeats the action.
        class_5250 acceptButton = class_2561.method_43470("[ACCEPT]")
                .method_27695(class_124.field_1060, class_124.field_1073)
                .method_27694(s -> s
                        .method_10958(new class_2558.class_10609("/tpaccept " + issuer.method_5477().getString()))
                        .method_10949(new class_2568.class_10613(
                                class_2561.method_43470("Accept TPA request from " + issuer.method_5477().getString()).method_27692(class_124.field_1060))));

        class_5250 denyButton = class_2561.method_43470("[DENY]")
                .method_27695(class_124.field_1061, class_124.field_1073)
                .method_27694(s -> s
                        .method_10958(new class_2558.class_10609("/tpadeny " + issuer.method_5477().getString()))
                        .method_10949(new class_2568.class_10613(
                                class_2561.method_43470("Deny TPA request from " + issuer.method_5477().getString()).method_27692(class_124.field_1061))));

        receiver.method_7353(
                tpaPrefix()
                        .method_10852(username(issuer.method_5477().getString()))
                        .method_10852(class_2561.method_43470(" has requested to teleport to you. Click ").method_27692(class_124.field_1068))
                        .method_10852(acceptButton)
                        .method_10852(class_2561.method_43470(" ").method_27692(class_124.field_1068))
                        .method_10852(denyButton)
                        .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1068)),
                false
        );
        receiver.method_51469().method_43128(null, receiver.method_23317(), receiver.method_23318(), receiver.method_23321(),
                class_3417.field_14709, class_3419.field_15248, 1.0f, 2.0f);

        // The key must match the one the accept, deny, cancel and disconnect paths build, so they
        // can find and cancel this timer.
        String key = requestKey(issuerUUID, receiverUUID);
        // When this fires, the request has gone unanswered. The task drops the request, clears its
        // own map entry, and starts the issuer's cooldown, so an ignored request is treated like a
        // denial. It does so on the server thread, where the commands change the same list.
        ScheduledFuture<?> task = scheduler.schedule(() -> issuer.method_51469().method_8503().execute(() -> {
            // Removes every request from this issuer in the receiver's list, matched by UUID
            // rather than by this exact request object.
            List<TpaRequest> reqs = pendingRequests.get(receiverUUID);
            if (reqs != null) {
                reqs.removeIf(r -> r.issuer.method_5667().equals(issuerUUID));
                if (reqs.isEmpty()) pendingRequests.remove(receiverUUID);
            }
            expiryTasks.remove(key);
            // The cooldown is set even if the issuer has since left, and it runs from the moment
            // of expiry, not from when the request was sent.
            cooldowns.put(issuerUUID, System.currentTimeMillis());

            // Each notice goes only to a player for whom method_14239 is false, the same check
            // acceptRequest treats as having left the game.
            if (!issuer.method_14239()) {
                issuer.method_7353(
                        tpaPrefix()
                                .method_10852(class_2561.method_43470("Your teleport request to ").method_27692(class_124.field_1068))
                                .method_10852(username(receiver.method_5477().getString()))
                                .method_10852(class_2561.method_43470(" has ").method_27692(class_124.field_1068))
                                .method_10852(class_2561.method_43470("expired").method_27692(class_124.field_1061))
                                .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1068)),
                        false
                );
            }
            if (!receiver.method_14239()) {
                receiver.method_7353(
                        tpaPrefix()
                                .method_10852(class_2561.method_43470("Denied ").method_27692(class_124.field_1061))
                                .method_10852(username(issuer.method_5477().getString()))
                                .method_10852(class_2561.method_43470("'s teleport request because it expired.").method_27692(class_124.field_1068)),
                        false
                );
            }
        }), config.requestExpirySeconds * 1000L, TimeUnit.MILLISECONDS);

        // Registered under the pair's key. The duplicate check above refuses a second request for
        // the same pair, so this key is not already in use by a waiting request.
        expiryTasks.put(key, task);
    }

    /**
     * Works like submitRequest, but the stored request carries the true flag, so on acceptance the
     * receiver travels to the issuer. The receiver's auto-accept setting is not checked here, so
     * this request always waits for a click, a command or its expiry.
     */
    public void submitHereRequest(class_3222 issuer, class_3222 receiver) {
        UUID issuerUUID   = issuer.method_5667();
        UUID receiverUUID = receiver.method_5667();

        if (hasCooldown(issuerUUID)) {
            long remaining = getRemainingCooldown(issuerUUID);
            sendError(issuer, "You're on cooldown. Please wait " + remaining + "s.");
            return;
        }
        if (issuerUUID.equals(receiverUUID)) {
            sendError(issuer, "You can't TPA yourself to yourself.");
            return;
        }

        // Shares the duplicate rule with submitRequest: a plain request to this receiver blocks a
        // here request, and the other way round.
        List<TpaRequest> existing = pendingRequests.get(receiverUUID);
        if (existing != null) {
            boolean alreadySent = existing.stream()
                    .anyMatch(r -> r.issuer.method_5667().equals(issuerUUID));
            if (alreadySent) {
                sendError(issuer, "You already have a pending request to [" + receiver.method_5477().getString() + "].");
                return;
            }
        }

        // The true flag becomes request.reverse, which acceptRequest and acceptAllRequests pass to
        // startTeleportCountdown to swap traveller and destination.
        TpaRequest request = new TpaRequest(issuer, receiver, config.requestExpirySeconds, true);
        pendingRequests.computeIfAbsent(receiverUUID, k -> new ArrayList<>()).add(request);

        issuer.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Requested ").method_27692(class_124.field_1068))
                        .method_10852(username(receiver.method_5477().getString()))
                        .method_10852(class_2561.method_43470(" to teleport to you. They have " + config.requestExpirySeconds + " seconds to respond.").method_27692(class_124.field_1068)),
                false
        );
        issuer.method_51469().method_43128(null, issuer.method_23317(), issuer.method_23318(), issuer.method_23321(),
                class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);

        // The buttons run the same commands as for plain requests, and only the hover text
        // differs. The direction comes from the stored request, not from the button.
        class_5250 acceptButton = class_2561.method_43470("[ACCEPT]")
                .method_27695(class_124.field_1060, class_124.field_1073)
                .method_27694(s -> s
                        .method_10958(new class_2558.class_10609("/tpaccept " + issuer.method_5477().getString()))
                        .method_10949(new class_2568.class_10613(
                                class_2561.method_43470("Accept and teleport to " + issuer.method_5477().getString()).method_27692(class_124.field_1060))));

        class_5250 denyButton = class_2561.method_43470("[DENY]")
                .method_27695(class_124.field_1061, class_124.field_1073)
                .method_27694(s -> s
                        .method_10958(new class_2558.class_10609("/tpadeny " + issuer.method_5477().getString()))
                        .method_10949(new class_2568.class_10613(
                                class_2561.method_43470("Deny request from " + issuer.method_5477().getString()).method_27692(class_124.field_1061))));

        receiver.method_7353(
                tpaPrefix()
                        .method_10852(username(issuer.method_5477().getString()))
                        .method_10852(class_2561.method_43470(" has requested that you teleport to them. Click ").method_27692(class_124.field_1068))
                        .method_10852(acceptButton)
                        .method_10852(class_2561.method_43470(" ").method_27692(class_124.field_1068))
                        .method_10852(denyButton)
                        .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1068)),
                false
        );
        receiver.method_51469().method_43128(null, receiver.method_23317(), receiver.method_23318(), receiver.method_23321(),
                class_3417.field_14709, class_3419.field_15248, 1.0f, 2.0f);

        String key = requestKey(issuerUUID, receiverUUID);
        // Expiry behaves exactly as for plain requests, with the same messages, cooldown and
        // cleanup, also run on the server thread.
        ScheduledFuture<?> task = scheduler.schedule(() -> issuer.method_51469().method_8503().execute(() -> {
            List<TpaRequest> reqs = pendingRequests.get(receiverUUID);
            if (reqs != null) {
                reqs.removeIf(r -> r.issuer.method_5667().equals(issuerUUID));
                if (reqs.isEmpty()) pendingRequests.remove(receiverUUID);
            }
            expiryTasks.remove(key);
            cooldowns.put(issuerUUID, System.currentTimeMillis());

            if (!issuer.method_14239()) {
                issuer.method_7353(
                        tpaPrefix()
                                .method_10852(class_2561.method_43470("Your teleport request to ").method_27692(class_124.field_1068))
                                .method_10852(username(receiver.method_5477().getString()))
                                .method_10852(class_2561.method_43470(" has ").method_27692(class_124.field_1068))
                                .method_10852(class_2561.method_43470("expired").method_27692(class_124.field_1061))
                                .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1068)),
                        false
                );
            }
            if (!receiver.method_14239()) {
                receiver.method_7353(
                        tpaPrefix()
                                .method_10852(class_2561.method_43470("Denied ").method_27692(class_124.field_1061))
                                .method_10852(username(issuer.method_5477().getString()))
                                .method_10852(class_2561.method_43470("'s teleport request because it expired.").method_27692(class_124.field_1068)),
                        false
                );
            }
        }), config.requestExpirySeconds * 1000L, TimeUnit.MILLISECONDS);

        expiryTasks.put(key, task);
    }

    /**
     * Finds the receiver's request from the given issuer, removes it and its timer, tells both
     * players and starts the countdown in the direction the request recorded. Accepting never
     * starts a cooldown for the issuer.
     */
    public void acceptRequest(class_3222 receiver, UUID issuerUUID) {
        UUID receiverUUID = receiver.method_5667();
        List<TpaRequest> reqs = pendingRequests.get(receiverUUID);
        // A missing list and an empty list get the same answer, since the map drops a receiver's
        // list once it empties.
        if (reqs == null || reqs.isEmpty()) {
            sendError(receiver, "You have no pending TPA requests.");
            return;
        }

        // findFirst is enough, because the duplicate check allows at most one request per issuer
        // in a receiver's list.
        TpaRequest request = reqs.stream()
                .filter(r -> r.issuer.method_5667().equals(issuerUUID))
                .findFirst()
                .orElse(null);

        if (request == null) {
            sendError(receiver, "No TPA request from that player exists.");
            return;
        }

        // The request and its timer are cleared before the issuer's online check, so a request
        // from a player who has left is used up here and the receiver gets an error instead.
        reqs.remove(request);
        if (reqs.isEmpty()) pendingRequests.remove(receiverUUID);

        String key = requestKey(issuerUUID, receiverUUID);
        ScheduledFuture<?> task = expiryTasks.remove(key);
        // cancel(false) does not interrupt a task that has already started running.
        if (task != null) task.cancel(false);

        class_3222 issuer = request.issuer;
        if (issuer.method_14239()) {
            sendError(receiver, "That player has left the game.");
            return;
        }

        issuer.method_7353(
                tpaPrefix()
                        .method_10852(username(receiver.method_5477().getString()))
                        .method_10852(class_2561.method_43470(" has accepted the teleport request. You will be teleported in " + config.teleportDelaySeconds + " seconds.").method_27692(class_124.field_1068)),
                false
        );
        issuer.method_51469().method_43128(null, issuer.method_23317(), issuer.method_23318(), issuer.method_23321(),
                class_3417.field_14709, class_3419.field_15248, 1.0f, 2.0f);

        receiver.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Accepted ").method_27692(class_124.field_1060))
                        .method_10852(username(issuer.method_5477().getString()))
                        .method_10852(class_2561.method_43470("'s teleport request. They will be teleported in " + config.teleportDelaySeconds + " seconds.").method_27692(class_124.field_1068)),
                false
        );
        receiver.method_51469().method_43128(null, receiver.method_23317(), receiver.method_23318(), receiver.method_23321(),
                class_3417.field_14709, class_3419.field_15248, 1.0f, 2.0f);

        // Passes the stored reverse flag, so a here request moves the receiver and a plain one
        // moves the issuer.
        startTeleportCountdown(issuer, receiver, request.reverse);
    }

    /**
     * Takes the receiver's whole queue out of the map in one step. Each request is then handled
     * like acceptRequest, but the receiver gets one summary at the end instead of a message per
     * request.
     */
    public void acceptAllRequests(class_3222 receiver) {
        UUID receiverUUID = receiver.method_5667();
        List<TpaRequest> reqs = pendingRequests.remove(receiverUUID);

        if (reqs == null || reqs.isEmpty()) {
            sendError(receiver, "You have no pending TPA requests.");
            return;
        }

        // The loop walks a copy of the list, which has already been detached from the map.
        List<TpaRequest> snapshot = new ArrayList<>(reqs);

        for (TpaRequest request : snapshot) {
            String key = requestKey(request.issuer.method_5667(), receiverUUID);
            ScheduledFuture<?> task = expiryTasks.remove(key);
            if (task != null) task.cancel(false);

            class_3222 issuer = request.issuer;
            // Issuers who have left are skipped after their timer is cancelled, so their request
            // is dropped without a countdown.
            if (issuer.method_14239()) continue;

            issuer.method_7353(
                    tpaPrefix()
                            .method_10852(username(receiver.method_5477().getString()))
                            .method_10852(class_2561.method_43470(" has accepted the teleport request. You will be teleported in " + config.teleportDelaySeconds + " seconds.").method_27692(class_124.field_1068)),
                    false
            );
            issuer.method_51469().method_43128(null, issuer.method_23317(), issuer.method_23318(), issuer.method_23321(),
                    class_3417.field_14709, class_3419.field_15248, 1.0f, 2.0f);

            // Each accepted request gets its own countdown and token. When several travellers
            // share this receiver as destination, each new countdown overwrites the receiver's
            // entries in activeTeleports and activeTeleportPairs, while each traveller keeps its
            // own entry.
            startTeleportCountdown(issuer, receiver, request.reverse);
        }

        receiver.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Accepted all ").method_27692(class_124.field_1060))
                        .method_10852(class_2561.method_43470(snapshot.size() + "").method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(" pending TPA request(s).").method_27692(class_124.field_1068)),
                false
        );
        receiver.method_51469().method_43128(null, receiver.method_23317(), receiver.method_23318(), receiver.method_23321(),
                class_3417.field_14709, class_3419.field_15248, 1.0f, 2.0f);
    }

    /**
     * Mirrors acceptRequest up to the removal, then puts the issuer on cooldown instead of
     * starting a countdown. The receiver gets the confirmation even when the issuer has left, and
     * only the issuer's message depends on them being online.
     */
    public void denyRequest(class_3222 receiver, UUID issuerUUID) {
        UUID receiverUUID = receiver.method_5667();
        List<TpaRequest> reqs = pendingRequests.get(receiverUUID);
        if (reqs == null || reqs.isEmpty()) {
            sendError(receiver, "You have no pending TPA requests.");
            return;
        }

        TpaRequest request = reqs.stream()
                .filter(r -> r.issuer.method_5667().equals(issuerUUID))
                .findFirst()
                .orElse(null);

        if (request == null) {
            sendError(receiver, "No TPA request from that player exists.");
            return;
        }

        reqs.remove(request);
        if (reqs.isEmpty()) pendingRequests.remove(receiverUUID);

        String key = requestKey(issuerUUID, receiverUUID);
        ScheduledFuture<?> task = expiryTasks.remove(key);
        if (task != null) task.cancel(false);

        // Stamping the current time here is what blocks the issuer from sending new requests to
        // anyone for cooldownSeconds.
        cooldowns.put(issuerUUID, System.currentTimeMillis());

        receiver.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Denied ").method_27692(class_124.field_1061))
                        .method_10852(username(request.issuer.method_5477().getString()))
                        .method_10852(class_2561.method_43470("'s teleport request.").method_27692(class_124.field_1068)),
                false
        );

        if (!request.issuer.method_14239()) {
            request.issuer.method_7353(
                    tpaPrefix()
                            .method_10852(class_2561.method_43470("Your teleport request to ").method_27692(class_124.field_1068))
                            .method_10852(username(receiver.method_5477().getString()))
                            .method_10852(class_2561.method_43470(" was ").method_27692(class_124.field_1068))
                            .method_10852(class_2561.method_43470("denied").method_27692(class_124.field_1061))
                            .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1068)),
                    false
            );
        }
    }

    /**
     * Denies the whole queue at once. Every issuer in it gets a cooldown whether or not they are
     * online, and only online issuers are told.
     */
    public void denyAllRequests(class_3222 receiver) {
        UUID receiverUUID = receiver.method_5667();
        List<TpaRequest> reqs = pendingRequests.remove(receiverUUID);

        if (reqs == null || reqs.isEmpty()) {
            sendError(receiver, "You have no pending TPA requests.");
            return;
        }

        for (TpaRequest request : reqs) {
            String key = requestKey(request.issuer.method_5667(), receiverUUID);
            ScheduledFuture<?> task = expiryTasks.remove(key);
            if (task != null) task.cancel(false);

            // Unlike handlePlayerDisconnect, which only puts online issuers on cooldown, this
            // stamps every issuer in the queue.
            cooldowns.put(request.issuer.method_5667(), System.currentTimeMillis());

            if (!request.issuer.method_14239()) {
                request.issuer.method_7353(
                        tpaPrefix()
                                .method_10852(class_2561.method_43470("Your teleport request to ").method_27692(class_124.field_1068))
                                .method_10852(username(receiver.method_5477().getString()))
                                .method_10852(class_2561.method_43470(" was ").method_27692(class_124.field_1068))
                                .method_10852(class_2561.method_43470("denied").method_27692(class_124.field_1061))
                                .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1068)),
                        false
                );
            }
        }

        // Only the receiver gets a summary here, and no sound is played, unlike acceptAllRequests.
        receiver.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Denied all ").method_27692(class_124.field_1061))
                        .method_10852(class_2561.method_43470(reqs.size() + "").method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(" pending TPA request(s).").method_27692(class_124.field_1068)),
                false
        );
    }

    /**
     * Withdraws every queued request this player sent, across all receivers, and tells each online
     * receiver. Withdrawing sets no cooldown.
     */
    public void cancelOutgoingRequests(class_3222 issuer) {
        UUID issuerUUID = issuer.method_5667();
        int count = 0;

        // Matches are collected into a separate list first, so the receiver's list is not changed
        // while it is being streamed.
        for (var entry : pendingRequests.entrySet()) {
            List<TpaRequest> toRemove = entry.getValue().stream()
                    .filter(r -> r.issuer.method_5667().equals(issuerUUID))
                    .toList();

            for (TpaRequest req : toRemove) {
                entry.getValue().remove(req);
                // The key is built from the receiver UUID in the map entry, which matches the key
                // stored when the request was submitted.
                String key = requestKey(issuerUUID, entry.getKey());
                ScheduledFuture<?> task = expiryTasks.remove(key);
                if (task != null) task.cancel(false);
                count++;

                if (!req.receiver.method_14239()) {
                    req.receiver.method_7353(
                            tpaPrefix()
                                    .method_10852(username(issuer.method_5477().getString()))
                                    .method_10852(class_2561.method_43470(" cancelled their TPA request.").method_27692(class_124.field_1068)),
                            false
                    );
                }
            }
        }

        // Empty lists are pruned only after the loop, so no map entry is removed while the entries
        // are being walked.
        pendingRequests.entrySet().removeIf(e -> e.getValue().isEmpty());

        // count stays 0 when the player had nothing queued, and that is reported as an error with
        // the error sound.
        if (count == 0) {
            sendError(issuer, "You have no outgoing TPA requests to cancel.");
        } else {
            issuer.method_7353(
                    tpaPrefix()
                            .method_10852(class_2561.method_43470("Cancelled ").method_27692(class_124.field_1068))
                            .method_10852(class_2561.method_43470(count + "").method_27692(class_124.field_1054))
                            .method_10852(class_2561.method_43470(" outgoing TPA request(s).").method_27692(class_124.field_1068)),
                    false
            );
        }
    }

    /**
     * Sets up one countdown: a shared token for both players, a message and sound per second
     * before the end, and a final step after teleportDelaySeconds that moves the traveller. Each
     * call makes a new token, so a countdown started later for the same traveller takes over and
     * turns the older one's pending ticks and final step into no-ops.
     */
    private void startTeleportCountdown(class_3222 issuer, class_3222 receiver, boolean reverse) {
        // For a "here" request the receiver travels to the issuer
        class_3222 traveller   = reverse ? receiver : issuer;
        // The destination's position is not captured here. The final step reads it when it runs,
        // so the traveller lands where the destination stands at that moment.
        class_3222 destination = reverse ? issuer   : receiver;

        UUID travellerUUID   = traveller.method_5667();
        UUID destinationUUID = destination.method_5667();

        // The token is compared by identity, through != and remove(key, value), so only this exact
        // object marks this run as the current one.
        Object token = new Object();
        activeTeleports.put(travellerUUID,   token);
        activeTeleports.put(destinationUUID, token);
        activeTeleportPairs.put(travellerUUID,   destinationUUID);
        activeTeleportPairs.put(destinationUUID, travellerUUID);

        // With teleportDelaySeconds at 0, countdownStart is also 0, so no ticks are scheduled and
        // the final step is scheduled with no delay.
        int totalDelay     = config.teleportDelaySeconds;
        int countdownStart = Math.min(config.countdownSeconds, totalDelay);

        // Ticks start at countdownSeconds and are timed so the last one lands one second before
        // the teleport. For example, with a delay of 5 and a countdown of 3, ticks fire at 2s, 3s
        // and 4s, showing 3, 2, 1. As in goHome, countdownSeconds is capped at the delay, so no
        // tick gets a negative delay or shows more seconds than are left.
        for (int i = countdownStart; i >= 1; i--) {
            final int second    = i;
            long scheduledDelay = (totalDelay - i) * 1000L;

            scheduler.schedule(() -> {
                // Only the traveller's entry is checked, so a tick still shows when only the
                // destination's entry has been replaced by another countdown.
                if (activeTeleports.get(travellerUUID) != token) return;

                // Each side is messaged only while method_14239 is false for it, so a departed
                // player is skipped and the other still sees the tick.
                if (!traveller.method_14239()) {
                    traveller.method_7353(
                            class_2561.method_43470("Teleporting in " + second + "...").method_27692(class_124.field_1060),
                            true
                    );
                    traveller.method_51469().method_43128(null, traveller.method_23317(), traveller.method_23318(), traveller.method_23321(),
                            class_3417.field_14622.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
                }
                if (!destination.method_14239()) {
                    destination.method_7353(
                            class_2561.method_43470("Teleporting in " + second + "...").method_27692(class_124.field_1060),
                            true
                    );
                    destination.method_51469().method_43128(null, destination.method_23317(), destination.method_23318(), destination.method_23321(),
                            class_3417.field_14622.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
                }
            }, scheduledDelay, TimeUnit.MILLISECONDS);
        }

        // The teleport only goes ahead if the traveller still held this countdown's token. Cleanup
        // runs before any other check, so the pair never stays marked active once this fires. A
        // cancelled countdown was cleaned up by handleDamage, and a later countdown may hold the
        // entries by now, so then nothing else is removed.
        scheduler.schedule(() -> {
            boolean stillActive = activeTeleports.remove(travellerUUID, token);
            if (!stillActive) return;
            activeTeleports.remove(destinationUUID, token);
            // The two-argument remove only deletes a pairing that still points at this partner,
            // leaving alone any pairing a newer countdown wrote.
            activeTeleportPairs.remove(travellerUUID,   destinationUUID);
            activeTeleportPairs.remove(destinationUUID, travellerUUID);

            // These online checks run on the scheduler thread just before the handover. A departed
            // traveller is reported to the destination, and a departed destination to the
            // traveller.
            if (traveller.method_14239()) {
                if (!destination.method_14239()) {
                    destination.method_7353(
                            tpaPrefix()
                                    .method_10852(class_2561.method_43470("Teleport cancelled — the other player left before the teleport completed.").method_27692(class_124.field_1068)),
                            false
                    );
                }
                return;
            }

            if (destination.method_14239()) {
                traveller.method_7353(
                        tpaPrefix()
                                .method_10852(class_2561.method_43470("Teleport cancelled — the destination player left before the teleport completed.").method_27692(class_124.field_1068)),
                        false
                );
                return;
            }

            // The move itself is handed to the server thread through this server's execute().
            MinecraftServer server = traveller.method_51469().method_8503();

            server.execute(() -> {
                // Both dimension IDs are read before the move, so fromDim still names the
                // traveller's old world.
                String fromDim = traveller.method_51469()
                        .method_27983()
                        .method_29177()
                        .toString();
                String toDim = destination.method_51469()
                        .method_27983()
                        .method_29177()
                        .toString();

                String sourceName = traveller.method_5477().getString();
                String destName = destination.method_5477().getString();

                // Runs on the server thread, so the destination's world, position and the
                // method_36454 and method_36455 values are all read at the moment the traveller is
                // moved.
                traveller.method_48105(
                        destination.method_51469(),
                        destination.method_23317(),
                        destination.method_23318(),
                        destination.method_23321(),
                        Set.of(),
                        destination.method_36454(),
                        destination.method_36455(),
                        true
                );

                // Sending empty text in the true-flag form replaces the last countdown message for
                // both players.
                traveller.method_7353(class_2561.method_43470(""), true);
                destination.method_7353(class_2561.method_43470(""), true);

                // One string serves both the server log and the in-game notice below.
                String logMsg = "[TPA] " + sourceName + " teleported to " + destName
                        + " from " + fromDim + " to " + toDim;

                LOGGER.info(logMsg);

                class_2561 opMsg = class_2561.method_43470(logMsg).method_27692(class_124.field_1080);

                // The notice goes only to online players for whom method_14569 returns true,
                // checked for each player at the moment of the teleport.
                server.method_3760().method_14571().forEach(player -> {
                    if (server.method_3760().method_14569(player.method_72498())) {
                        player.method_7353(opMsg, false);
                    }
                });
            });

        }, totalDelay * 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Called when a player is hurt, and it does nothing while cancelOnDamage is off. A home
     * countdown is checked first and its cancellation returns at once, so a player waiting on both
     * a home teleport and a request teleport only loses the home one on that hit.
     */
    public void handleDamage(class_3222 player) {
        if (!config.cancelOnDamage) return;

        UUID uuid = player.method_5667();

        if (homeCountdowns.containsKey(uuid)) {
            // Removing the entry is enough, because the home ticks and final step compare against
            // the token and do nothing once it is gone.
            homeCountdowns.remove(uuid);
            player.method_7353(class_2561.method_43470(""), true);
            player.method_7353(
                    tpaPrefix()
                            .method_10852(class_2561.method_43470("Home teleport cancelled because you took damage.").method_27692(class_124.field_1068)),
                    false
            );
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15008, class_3419.field_15248, 1.0f, 1.0f);
            return;
        }

        // The player may be either the traveller or the destination, and both sides have entries,
        // so a hit on either one cancels.
        if (!activeTeleports.containsKey(uuid)) return;

        // The partner is read before the player's pair entry is removed, because that entry is the
        // only link to the partner.
        UUID partnerUUID = activeTeleportPairs.get(uuid);
        activeTeleports.remove(uuid);
        activeTeleportPairs.remove(uuid);

        player.method_7353(class_2561.method_43470(""), true);
        player.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Teleport cancelled because you took damage.").method_27692(class_124.field_1068)),
                false
        );

        if (partnerUUID != null) {
            // Dropping the partner's entries too means that, if the hit player was the
            // destination, the traveller's token is gone and the final step returns at once.
            activeTeleports.remove(partnerUUID);
            activeTeleportPairs.remove(partnerUUID);

            MinecraftServer server = player.method_51469().method_8503();
            // The partner is looked up by UUID through the player list. A partner who is not found
            // or has left just gets no message, since the entries are already cleared.
            if (server != null) {
                class_3222 partner = server.method_3760().method_14602(partnerUUID);
                if (partner != null && !partner.method_14239()) {
                    partner.method_7353(class_2561.method_43470(""), true);
                    partner.method_7353(
                            tpaPrefix()
                                    .method_10852(class_2561.method_43470("Teleport cancelled because the other player took damage.").method_27692(class_124.field_1068)),
                            false
                    );
                }
            }
        }
    }

    /**
     * Returns the player's map from the config itself, creating and storing an empty one when none
     * exists. So a read through here also adds an entry to config.homes, though nothing is saved.
     */
    public Map<String, TpaConfig.HomeData> getPlayerHomes(class_3222 player) {
        String uuidStr = player.method_5667().toString();
        return config.homes.computeIfAbsent(uuidStr, k -> new LinkedHashMap<>());
    }

    public void setHome(class_3222 player, String name) {
        String uuidStr   = player.method_5667().toString();
        // The dimension is stored as the string form of the world's key, the same form goHome
        // later parses back with method_60654.
        String dimension = player.method_51469().method_27983().method_29177().toString();

        // The last two fields are always 0 here. goHome does not read them and passes the player's
        // current method_36454 and method_36455 values instead.
        TpaConfig.HomeData home = new TpaConfig.HomeData(
                dimension,
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                0f, 0f
        );

        // A name already in use is overwritten without warning. A new per-player map is a
        // LinkedHashMap, so an overwritten home keeps its place in the order.
        config.homes.computeIfAbsent(uuidStr, k -> new LinkedHashMap<>()).put(name, home);
        config.save();

        // Shows only the second colon-separated part, so for example minecraft:the_nether becomes
        // the_nether. A string without a colon is shown whole.
        String shortDim = dimension.contains(":") ? dimension.split(":")[1] : dimension;

        player.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Home ").method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(" set at ").method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(String.format("%.1f, %.1f, %.1f", player.method_23317(), player.method_23318(), player.method_23321())).method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(" in ").method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(shortDim).method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1068)),
                false
        );
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);
    }

    /**
     * Removes a home and drops the player's map entirely once it is empty, then saves. Names are
     * matched exactly, case included.
     */
    public void deleteHome(class_3222 player, String name) {
        String uuidStr = player.method_5667().toString();
        Map<String, TpaConfig.HomeData> playerHomes = config.homes.get(uuidStr);

        if (playerHomes == null || !playerHomes.containsKey(name)) {
            sendError(player, "Home \"" + name + "\" not found.");
            return;
        }

        playerHomes.remove(name);
        if (playerHomes.isEmpty()) config.homes.remove(uuidStr);
        config.save();

        player.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Home ").method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(" deleted.").method_27692(class_124.field_1068)),
                false
        );
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_15008, class_3419.field_15248, 1.0f, 1.0f);
    }

    /**
     * Only records the old name. It is not checked here, so a missing home is reported when the
     * new name arrives. Calling this again replaces any rename already waiting.
     */
    public void startHomeRename(class_3222 player, String oldName) {
        pendingRenames.put(player.method_5667(), oldName);
        player.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Type the new name for ").method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(oldName).method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(" in chat. Type ").method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470("cancel").method_27692(class_124.field_1061))
                        .method_10852(class_2561.method_43470(" to abort.").method_27692(class_124.field_1068)),
                false
        );
    }

    /**
     * Returns true whenever a rename was waiting, meaning the chat line was used here, whether the
     * rename worked, failed or was cancelled. False leaves the line to the caller.
     */
    public boolean handleChatRename(class_3222 player, String message) {
        UUID uuid = player.method_5667();
        if (!pendingRenames.containsKey(uuid)) return false;

        // The pending entry is used up first, so after any failure the player needs a new
        // startHomeRename to try again.
        String oldName = pendingRenames.remove(uuid);

        // The cancel word is compared before trimming, so a line " cancel" with a leading space is
        // not a cancel; it is trimmed to cancel and used as the new name.
        if (message.equalsIgnoreCase("cancel")) {
            player.method_7353(
                    tpaPrefix()
                            .method_10852(class_2561.method_43470("Rename cancelled.").method_27692(class_124.field_1068)),
                    false
            );
            return true;
        }

        String newName = message.trim();
        if (newName.isEmpty()) {
            sendError(player, "Home name can't be empty.");
            return true;
        }

        String playerUuid = uuid.toString();
        Map<String, TpaConfig.HomeData> playerHomes = config.homes.get(playerUuid);

        if (playerHomes == null || !playerHomes.containsKey(oldName)) {
            sendError(player, "Home \"" + oldName + "\" no longer exists.");
            return true;
        }

        // Renaming a home to its own name also ends here, since the old name is still in the map.
        if (playerHomes.containsKey(newName)) {
            sendError(player, "You already have a home named \"" + newName + "\".");
            return true;
        }

        // In a LinkedHashMap like the ones created here, removing and then putting moves the home
        // to the end of the order.
        TpaConfig.HomeData data = playerHomes.remove(oldName);
        playerHomes.put(newName, data);
        config.save();

        player.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Home renamed from ").method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(oldName).method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(" to ").method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(newName).method_27692(class_124.field_1060))
                        .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1068)),
                false
        );
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);

        return true;
    }

    /**
     * Starts a home teleport for a saved home. It refuses unknown names and a second countdown,
     * then schedules per-second ticks and a final step. That final step reads the home again,
     * resolves its dimension on the server thread and moves the player.
     */
    public void goHome(class_3222 player, String name) {
        String uuidStr = player.method_5667().toString();
        Map<String, TpaConfig.HomeData> playerHomes = config.homes.get(uuidStr);
        TpaConfig.HomeData home = (playerHomes != null) ? playerHomes.get(name) : null;

        if (home == null) {
            sendError(player, "Home \"" + name + "\" not found. Use /sethome <name> first.");
            return;
        }

        // Only one home countdown is allowed per player, and a new one can only start once the old
        // one has ended or been cancelled.
        if (homeCountdowns.containsKey(player.method_5667())) {
            sendError(player, "You're already waiting to teleport home.");
            return;
        }

        Object token = new Object();
        homeCountdowns.put(player.method_5667(), token);

        int delay          = config.teleportDelaySeconds;
        // Capped as in startTeleportCountdown. For a delay of 3 and countdownSeconds of 5,
        // countdownStart is 3, and ticks showing 3, 2, 1 fire at 0 s, 1 s and 2 s.
        int countdownStart = Math.min(config.countdownSeconds, delay);

        for (int i = countdownStart; i >= 1; i--) {
            final int second = i;
            long schedDelay  = (delay - i) * 1000L;

            scheduler.schedule(() -> {
                // Ticks stop showing as soon as the token is removed or replaced.
                if (homeCountdowns.get(player.method_5667()) != token) return;
                if (!player.method_14239()) {
                    player.method_7353(
                            class_2561.method_43470("Teleporting to " + name + " in " + second + "...").method_27692(class_124.field_1060),
                            true
                    );
                    player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                            class_3417.field_14622.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
                }
            }, schedDelay, TimeUnit.MILLISECONDS);
        }

        scheduler.schedule(() -> {
            // Removing the entry decides the outcome in one step. If damage, a disconnect or
            // cancelHomeCountdown already removed it, or a later countdown replaced it, the
            // teleport is skipped.
            boolean stillPending = homeCountdowns.remove(player.method_5667(), token);
            if (!stillPending) return;

            // A player who has left gets no message and is not moved.
            if (player.method_14239()) return;

            // The home is read again by name. A home deleted or renamed during the wait gives the
            // removed message, and one overwritten by setHome sends the player to the new spot.
            Map<String, TpaConfig.HomeData> homes = config.homes.get(uuidStr);
            TpaConfig.HomeData currentHome = (homes != null) ? homes.get(name) : null;

            if (currentHome == null) {
                player.method_7353(
                        tpaPrefix()
                                .method_10852(class_2561.method_43470("That home was removed while you were waiting.").method_27692(class_124.field_1068)),
                        false
                );
                return;
            }

            MinecraftServer server = player.method_51469().method_8503();

            server.execute(() -> {
                // Rebuilds the world key from the stored string in the dimension registry and asks
                // the server for that world. Null means the server returned no world for that key.
                class_5321<class_1937> worldKey = class_5321.method_29179(
                        class_7924.field_41223,
                        class_2960.method_60654(currentHome.dimension)
                );
                class_3218 targetWorld = server.method_3847(worldKey);

                if (targetWorld == null) {
                    player.method_7353(
                            tpaPrefix()
                                    .method_10852(class_2561.method_43470("That home's dimension is no longer available.").method_27692(class_124.field_1061)),
                            false
                    );
                    return;
                }

                String fromDim = player.method_51469()
                        .method_27983()
                        .method_29177()
                        .toString();

                // Moves the player to the home's coordinates but keeps their own current
                // method_36454 and method_36455 values, not the zeros stored in the home.
                player.method_48105(
                        targetWorld,
                        currentHome.x,
                        currentHome.y,
                        currentHome.z,
                        Set.of(),
                        player.method_36454(),
                        player.method_36455(),
                        true
                );

                // Clears the last countdown text shown in the true-flag form.
                player.method_7353(class_2561.method_43470(""), true);

                player.method_7353(
                        tpaPrefix()
                                .method_10852(class_2561.method_43470("Teleported to ").method_27692(class_124.field_1060))
                                .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1054))
                                .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1060)),
                        false
                );

                // A home trip is logged only, with no in-game notice to other players, unlike
                // request teleports.
                LOGGER.info("[TPA] {} went to home '{}' from {} to {}",
                        player.method_5477().getString(), name, fromDim, currentHome.dimension);
            });

        }, delay * 1000L, TimeUnit.MILLISECONDS);

        // The start message gives the full delay, while the ticks only cover the last
        // countdownSeconds of it.
        player.method_7353(
                tpaPrefix()
                        .method_10852(class_2561.method_43470("Teleporting to ").method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(" in " + delay + " seconds...").method_27692(class_124.field_1068)),
                false
        );
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);
    }

    /**
     * Removes the token without a message. The pending tasks find it gone and do nothing, and a
     * new goHome can start straight away.
     */
    public void cancelHomeCountdown(class_3222 player) {
        homeCountdowns.remove(player.method_5667());
    }

    /**
     * Clears all per-player state when a player leaves. This covers requests sent to them, which
     * put the issuers on cooldown, and requests they sent, which do not. Their own cooldown is
     * cleared too, so rejoining resets it. A running request countdown is left in activeTeleports,
     * so its final step tells the other player that this one left.
     */
    public void handlePlayerDisconnect(class_3222 player) {
        UUID uuid = player.method_5667();

        activeTeleportPairs.remove(uuid);
        autoAcceptPlayers.remove(uuid);
        // Dropping the home token here means that countdown's final step finds no entry and skips
        // the teleport.
        homeCountdowns.remove(uuid);
        pendingRenames.remove(uuid);

        // For requests sent to the leaving player, the timers are cancelled, and issuers who are
        // still online get a cooldown and a notice.
        List<TpaRequest> asReceiver = pendingRequests.remove(uuid);
        if (asReceiver != null) {
            for (TpaRequest req : asReceiver) {
                String key          = requestKey(req.issuer.method_5667(), uuid);
                ScheduledFuture<?> t = expiryTasks.remove(key);
                if (t != null) t.cancel(false);

                if (!req.issuer.method_14239()) {
                    // Only online issuers get a cooldown here, and issuers already gone get none.
                    cooldowns.put(req.issuer.method_5667(), System.currentTimeMillis());
                    req.issuer.method_7353(
                            tpaPrefix()
                                    .method_10852(username(player.method_5477().getString()))
                                    .method_10852(class_2561.method_43470(" left the game. Your TPA request has been cancelled.").method_27692(class_124.field_1068)),
                            false
                    );
                }
            }
        }

        // For requests the leaving player sent, each is removed from every other receiver's list
        // and each online receiver is told. No cooldown is set, since the player's own entry is
        // cleared below.
        for (var entry : pendingRequests.entrySet()) {
            entry.getValue().removeIf(req -> {
                if (req.issuer.method_5667().equals(uuid)) {
                    String key          = requestKey(uuid, entry.getKey());
                    ScheduledFuture<?> t = expiryTasks.remove(key);
                    if (t != null) t.cancel(false);

                    if (!req.receiver.method_14239()) {
                        req.receiver.method_7353(
                                tpaPrefix()
                                        .method_10852(username(player.method_5477().getString()))
                                        .method_10852(class_2561.method_43470(" left the game. The TPA request has been cancelled.").method_27692(class_124.field_1068)),
                                false
                        );
                    }
                    return true;
                }
                return false;
            });
        }
        // Lists emptied by the loop above are pruned afterwards, restoring the rule that no
        // receiver has an empty list stored.
        pendingRequests.entrySet().removeIf(e -> e.getValue().isEmpty());

        cooldowns.remove(uuid);
    }

    /**
     * Returns the stored list itself, not a copy, or an immutable empty list when the receiver has
     * none.
     */
    public List<TpaRequest> getPendingRequestsFor(UUID receiverId) {
        return pendingRequests.getOrDefault(receiverId, List.of());
    }

    /**
     * An entry counts as active while fewer than cooldownSeconds have passed. For a 10 s cooldown
     * set 12000 ms ago, 12000 >= 10000, so the entry is removed and false is returned. With
     * cooldownSeconds at 0, every entry expires on its first check.
     */
    private boolean hasCooldown(UUID playerUUID) {
        Long last = cooldowns.get(playerUUID);
        if (last == null) return false;
        if (System.currentTimeMillis() - last >= config.cooldownSeconds * 1000L) {
            cooldowns.remove(playerUUID);
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when there is no entry. submitRequest and submitHereRequest only call this after
     * hasCooldown has returned true.
     */
    private long getRemainingCooldown(UUID playerUUID) {
        Long last = cooldowns.get(playerUUID);
        if (last == null) return 0;
        long elapsed = System.currentTimeMillis() - last;
        // Rounds up to whole seconds. For example, with a 10 s cooldown and 9.5 s elapsed, 500 ms
        // remain and this shows 1s, never 0s while the player is still refused.
        return Math.max(0, (config.cooldownSeconds * 1000L - elapsed + 999L) / 1000L);
    }

    /**
     * Returns the same config object this manager reads and changes.
     */
    public TpaConfig getConfig() { return config; }
    /**
     * shutdownNow stops the scheduler, so queued expiries, ticks and final steps do not run
     * afterwards. The maps are left as they are.
     */
    public void shutdown() { scheduler.shutdownNow(); }
}
