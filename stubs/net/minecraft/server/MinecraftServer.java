// Stand-in for Minecraft's MinecraftServer: three worlds, the player list, the console's command source
// and the server thread that execute() hands work to. Whatever reaches a player or the console is printed.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final ExecutorService                         serverThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private final Consumer<String>                        output;
    private final class_3324                              playerManager = new class_3324();
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();

    public MinecraftServer(Consumer<String> output) {
        this.output = output;
        for (class_5321<class_1937> key : List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181)) {
            worlds.put(key, new class_3218(this, key));
        }
    }

    public class_3324 method_3760()                           { return playerManager; }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_2168 method_3739()                           { return new class_2168(this, null); }

    public String[] method_3858() {
        return playerManager.method_14571().stream().map(p -> p.method_5477().getString()).toArray(String[]::new);
    }

    /**
     * This always queues the task, even from the server thread, where Minecraft runs it at once.
     */
    public void execute(Runnable task) { serverThread.execute(task); }

    public synchronized void print(String line) { output.accept(line); }

    /** Lets the server thread end once the work already handed to it is done. */
    public void stop() { serverThread.shutdown(); }
}
