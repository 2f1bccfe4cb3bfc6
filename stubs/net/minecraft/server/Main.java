// The stand-in server's console, playing the host's part: it loads the mod through the stand-in Fabric
// Loader (fabric.mod.json), fires CommandRegistrationCallback, then runs one console line at a time on the
// server thread until `stop` or the end of input. The lines are listed in the README.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1282;
import net.minecraft.class_1713;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7471;
import net.minecraft.class_7924;

public class Main {
    private final MinecraftServer               server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private volatile boolean                    running    = true;

    public Main(Path gameDir, Consumer<String> output) throws Exception {
        Event.clearAllListeners();
        server = new MinecraftServer(output);
        FabricLoader.load(gameDir);
        // Command callbacks receive null here where Minecraft passes a registry access.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, class_2170.class_5364.field_25420);
    }

    public static void main(String[] args) throws Exception {
        Main console = new Main(Path.of("run"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) {}
        console.run("stop");
    }

    /** Runs one console line on the server thread and waits for it; false once the server has stopped. */
    public boolean run(String line) {
        if (!running) return false;
        CompletableFuture.runAsync(() -> {
            try {
                handle(line.stripLeading());
            } catch (Exception e) {
                server.print("[server] could not run '" + line + "': " + e.getMessage());
            }
        }, server::execute).join();
        if (!running) server.stop();
        return running;
    }

    private void handle(String line) throws Exception {
        if (line.isBlank()) return;
        String[] words = line.trim().split(" +");
        if (line.startsWith("/")) {
            command(server.method_3739(), line.substring(1));
            return;
        }
        switch (words[0]) {
            case "join" -> {
                class_3218 world = words.length > 5 ? world(words[5]) : world("overworld");
                class_3222 player = words.length > 3
                        ? new class_3222(words[1], world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]))
                        : new class_3222(words[1], world, 0, 64, 0);
                // Joining fires no ServerPlayConnectionEvents.JOIN here, unlike Fabric API on a
                // real server; the player is only added to the list.
                server.method_3760().method_14571().add(player);
            }
            case "leave" -> {
                class_3222 player = player(words[1]);
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
                player.disconnect();
                server.method_3760().method_14571().remove(player);
            }
            case "op"   -> server.method_3760().addToOperators(player(words[1]).method_72498());
            case "stop" -> {
                // Only SERVER_STOPPING fires here; SERVER_STOPPED, which Fabric API fires after a
                // real server shuts down, is never invoked.
                ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
                running = false;
            }
            default -> playerLine(player(words[0]), words, line.substring(words[0].length()).stripLeading());
        }
    }

    private void playerLine(class_3222 player, String[] words, String rest) throws Exception {
        String name = words[0];
        if (rest.startsWith("/")) {
            command(player.method_64396(), rest.substring(1));
            return;
        }
        String text = rest.substring(words[1].length()).stripLeading();
        switch (words[1]) {
            case "say" -> {
                class_7471 message = new class_7471(class_2561.method_43470(text));
                // Allowed chat is printed to the console only. It reaches no player's chat list
                // and CHAT_MESSAGE does not fire, unlike a real server's broadcast.
                if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, player, new class_2556.class_7602())) {
                    server.print("<" + name + "> " + text);
                }
            }
            case "click" -> {
                if (player.field_7512 == null) throw new IllegalStateException(name + " has no screen open");
                player.field_7512.method_7593(Integer.parseInt(words[2]), 0, class_1713.field_7790, player);
            }
            case "tab" -> {
                List<String> found = dispatcher.getCompletionSuggestions(text.substring(1), player.method_64396()).join().getList();
                server.print("[" + name + "] suggestions: " + (found.isEmpty() ? "(none)" : String.join(", ", found)));
            }
            // Only ALLOW_DAMAGE fires here, its result is ignored and no health is lost, unlike
            // Minecraft's damage handling.
            case "hurt" -> ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(player, new class_1282(), Float.parseFloat(words[2]));
            case "move" -> player.setPosition(words.length > 5 ? world(words[5]) : player.method_51469(),
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            default -> throw new IllegalArgumentException("unknown console line");
        }
    }

    /** A command that can't be parsed reaches whoever typed it as an error, as Minecraft sends it. */
    private void command(class_2168 source, String input) throws Exception {
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    public class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " is online");
        return player;
    }

    private class_3218 world(String id) {
        class_3218 world = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id)));
        if (world == null) throw new IllegalArgumentException("no world " + id);
        return world;
    }
}
