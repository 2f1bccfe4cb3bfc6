/*
 * Sets up the teleport-request and home features at start-up. It loads a TpaConfig from the
 * loader's config directory, builds one TpaManager from it, and registers commands and server
 * event hooks that all delegate to that single manager. Every command handler first resolves the
 * caller through getPlayer and returns 0 when there is none. Commands that name another player
 * look the name up and message the caller instead of calling the manager when the lookup yields
 * null. The hooks forward disconnects, damage, server shutdown and chat text to the same manager,
 * so its state lasts as long as the server runs.
 */
package com.norsano;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Fabric runs this class through ModInitializer, and all of its behaviour is set up inside
 * onInitialize.
 */
public class NorsaNo implements ModInitializer {

    /**
     * Assigned once in onInitialize before any callback that reads it is registered, then shared
     * by every command and event lambda below.
     */
    private TpaManager tpaManager;

    @Override
    public void onInitialize() {
        // Load config
        Path configDir = FabricLoader.getInstance().getConfigDir();
        // The config is read only here and handed to the manager's constructor; nothing in this
        // class reloads it.
        TpaConfig config = TpaConfig.load(configDir);
        tpaManager = new TpaManager(config);

        // Register commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // Brigadier treats a result of 1 as success and 0 as failure, and every handler here
            // follows that convention.
            dispatcher.register(class_2170.method_9247("tpa")
                    // /tpa alone opens the GUI of online players to send a request to
                    .executes(ctx -> {
                        class_3222 issuer = getPlayer(ctx.getSource());
                        if (issuer == null) return 0;
                        // The send screen is given the same manager instance, so requests made
                        // from the screen share state with the typed commands.
                        TpaGui.openSendGui(issuer, ctx.getSource().method_9211().method_3760().method_14571(), tpaManager);
                        return 1;
                    })
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                            .suggests((ctx, b) -> class_2172.method_9253(
                                    ctx.getSource().method_9211().method_3858(), b))
                            .executes(ctx -> {
                                class_3222 issuer = getPlayer(ctx.getSource());
                                if (issuer == null) return 0;
                                // StringArgumentType.word() takes a single token, so the name
                                // cannot contain spaces.
                                String targetName = StringArgumentType.getString(ctx, "player");
                                class_3222 target = ctx.getSource().method_9211()
                                        .method_3760().method_14566(targetName);
                                // A name that resolves to nobody ends here with 0, so
                                // submitRequest is only ever called with a non-null target.
                                if (target == null) {
                                    issuer.method_7353(class_2561.method_43470("[TPA] ").method_27692(class_124.field_1065)
                                            .method_10852(class_2561.method_43470("Player not found or not online.")
                                                    .method_27692(class_124.field_1068)), false);
                                    return 0;
                                }
                                // The /tpahere handler below differs only in calling
                                // submitHereRequest instead.
                                tpaManager.submitRequest(issuer, target);
                                return 1;
                            })));

            // There is no bare form, so /tpahere without a name is rejected by the dispatcher as
            // incomplete rather than opening a screen.
            dispatcher.register(class_2170.method_9247("tpahere")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                            .suggests((ctx, b) -> class_2172.method_9253(
                                    ctx.getSource().method_9211().method_3858(), b))
                            .executes(ctx -> {
                                class_3222 issuer = getPlayer(ctx.getSource());
                                if (issuer == null) return 0;
                                String targetName = StringArgumentType.getString(ctx, "player");
                                class_3222 target = ctx.getSource().method_9211()
                                        .method_3760().method_14566(targetName);
                                if (target == null) {
                                    issuer.method_7353(class_2561.method_43470("[TPA] ").method_27692(class_124.field_1065)
                                            .method_10852(class_2561.method_43470("Player not found or not online.")
                                                    .method_27692(class_124.field_1068)), false);
                                    return 0;
                                }
                                tpaManager.submitHereRequest(issuer, target);
                                return 1;
                            })));

            dispatcher.register(class_2170.method_9247("tpaccept")
                    .executes(ctx -> {
                        class_3222 receiver = getPlayer(ctx.getSource());
                        if (receiver == null) return 0;
                        // Bare /tpaccept acts on every pending request for the caller, while the
                        // named form below acts on one.
                        tpaManager.acceptAllRequests(receiver);
                        return 1;
                    })
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                            .suggests((ctx, b) -> class_2172.method_9253(
                                    ctx.getSource().method_9211().method_3858(), b))
                            .executes(ctx -> {
                                class_3222 receiver = getPlayer(ctx.getSource());
                                if (receiver == null) return 0;
                                String issuerName = StringArgumentType.getString(ctx, "player");
                                class_3222 issuer = ctx.getSource().method_9211()
                                        .method_3760().method_14566(issuerName);
                                // The named form needs the issuer to be found by name, because the
                                // key passed to acceptRequest is taken from that player object
                                // with method_5667.
                                if (issuer == null) {
                                    receiver.method_7353(class_2561.method_43470("[TPA] ").method_27692(class_124.field_1065)
                                            .method_10852(class_2561.method_43470("That player is no longer online.")
                                                    .method_27692(class_124.field_1068)), false);
                                    return 0;
                                }
                                tpaManager.acceptRequest(receiver, issuer.method_5667());
                                return 1;
                            })));

            // This mirrors /tpaccept exactly, calling denyAllRequests or denyRequest with the same
            // lookup and failure message.
            dispatcher.register(class_2170.method_9247("tpadeny")
                    .executes(ctx -> {
                        class_3222 receiver = getPlayer(ctx.getSource());
                        if (receiver == null) return 0;
                        tpaManager.denyAllRequests(receiver);
                        return 1;
                    })
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                            .suggests((ctx, b) -> class_2172.method_9253(
                                    ctx.getSource().method_9211().method_3858(), b))
                            .executes(ctx -> {
                                class_3222 receiver = getPlayer(ctx.getSource());
                                if (receiver == null) return 0;
                                String issuerName = StringArgumentType.getString(ctx, "player");
                                class_3222 issuer = ctx.getSource().method_9211()
                                        .method_3760().method_14566(issuerName);
                                if (issuer == null) {
                                    receiver.method_7353(class_2561.method_43470("[TPA] ").method_27692(class_124.field_1065)
                                            .method_10852(class_2561.method_43470("That player is no longer online.")
                                                    .method_27692(class_124.field_1068)), false);
                                    return 0;
                                }
                                tpaManager.denyRequest(receiver, issuer.method_5667());
                                return 1;
                            })));

            // The screen gets a copy of the pending requests, because its slots are laid out from
            // the list as it is when the screen opens.
            dispatcher.register(class_2170.method_9247("tparequests")
                    .executes(ctx -> {
                        class_3222 receiver = getPlayer(ctx.getSource());
                        if (receiver == null) return 0;
                        TpaGui.openReceiveGui(receiver,
                                new ArrayList<>(tpaManager.getPendingRequestsFor(receiver.method_5667())), tpaManager);
                        return 1;
                    }));

            // Takes no argument and acts on the caller as issuer, unlike /tpadeny, which acts on
            // the caller as receiver.
            dispatcher.register(class_2170.method_9247("tpacancel")
                    .executes(ctx -> {
                        class_3222 issuer = getPlayer(ctx.getSource());
                        if (issuer == null) return 0;
                        tpaManager.cancelOutgoingRequests(issuer);
                        return 1;
                    }));

            // Bare /tpauto calls toggleAutoAccept, while /tpauto true or /tpauto false calls
            // setAutoAccept; BoolArgumentType accepts only those two words.
            dispatcher.register(class_2170.method_9247("tpauto")
                    .executes(ctx -> {
                        class_3222 player = getPlayer(ctx.getSource());
                        if (player == null) return 0;
                        tpaManager.toggleAutoAccept(player);
                        return 1;
                    })
                    .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                            .executes(ctx -> {
                                class_3222 player = getPlayer(ctx.getSource());
                                if (player == null) return 0;
                                boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                tpaManager.setAutoAccept(player, enabled);
                                return 1;
                            })));

            // /sethome <name>
            dispatcher.register(class_2170.method_9247("sethome")
                    .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                class_3222 player = getPlayer(ctx.getSource());
                                if (player == null) return 0;
                                // greedyString takes the rest of the line, so a home name may
                                // contain spaces; for example, /sethome my base passes "my base".
                                String name = StringArgumentType.getString(ctx, "name");
                                // The name reaches setHome as typed, and this handler applies no
                                // check of its own.
                                tpaManager.setHome(player, name);
                                return 1;
                            })));

            // /home alone opens the GUI, /home <name> goes to that home
            dispatcher.register(class_2170.method_9247("home")
                    .executes(ctx -> {
                        class_3222 player = getPlayer(ctx.getSource());
                        if (player == null) return 0;
                        TpaGui.openHomeGui(player, tpaManager);
                        return 1;
                    })
                    .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                            .suggests((ctx, b) -> {
                                // When getPlayer yields null, an empty suggestion list is
                                // returned; otherwise the suggestions are the keys of the caller's
                                // home map.
                                class_3222 player = getPlayer(ctx.getSource());
                                if (player == null) return b.buildFuture();
                                Map<String, TpaConfig.HomeData> homes = tpaManager.getPlayerHomes(player);
                                return class_2172.method_9265(homes.keySet(), b);
                            })
                            .executes(ctx -> {
                                class_3222 player = getPlayer(ctx.getSource());
                                if (player == null) return 0;
                                String name = StringArgumentType.getString(ctx, "name");
                                // goHome receives the name exactly as typed, spaces included,
                                // which is the same form setHome stored it under.
                                tpaManager.goHome(player, name);
                                return 1;
                            })));
        });

        // Clean up on disconnect
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Runs once for each disconnect and passes the handler's field_14140 to the manager.
            tpaManager.handlePlayerDisconnect(handler.field_14140);
        });

        // Report damage and cancel home countdown
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Only a positive amount on a class_3222 counts, so a zero-amount hit neither notifies
            // the manager nor stops a home countdown.
            if (entity instanceof class_3222 player && amount > 0) {
                tpaManager.handleDamage(player);
                tpaManager.cancelHomeCountdown(player);
            }
            // Always returning true means this hook only observes damage and never cancels it.
            return true;
        });

        // Stop the manager's scheduler with the server; its threads would otherwise keep the process alive
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> tpaManager.shutdown());

        // Intercept chat for home renaming
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            String text = message.method_46291().getString();
            // When handleChatRename reports that it consumed the text, returning false makes
            // Fabric drop the chat message so it is not broadcast.
            return !tpaManager.handleChatRename(sender, text);
        });
    }

    /**
     * Returns the result of the source's method_9207. If that call throws any exception, it sends
     * the source a failure message and returns null, which the command handlers turn into a result
     * of 0.
     */
    private class_3222 getPlayer(class_2168 source) {
        try {
            return source.method_9207();
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("This command can only be run by a player."));
            return null;
        }
    }
}
