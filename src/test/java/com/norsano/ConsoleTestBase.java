package com.norsano;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the mod as the stand-in server does: loaded from fabric.mod.json, driven by console lines. */
abstract class ConsoleTestBase {

    /**
     * One-second delays keep countdowns short, while expiry and cooldown keep the 30 and 10
     * seconds the messages check.
     */
    static final String SHORT_TIMES = "{\"requestExpirySeconds\": 30, \"teleportDelaySeconds\": 1, \"countdownSeconds\": 1, \"cooldownSeconds\": 10}";

    @TempDir Path gameDir;
    /**
     * Output may arrive from other threads; printed() holds this lock while it scans.
     */
    final List<String> out = Collections.synchronizedList(new ArrayList<>());
    Main console;

    /** Starts the server with this norsano.json, or with none when it is null. */
    void start(String configJson) throws Exception {
        if (configJson != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/norsano.json"), configJson);
        }
        console = new Main(gameDir, out::add);
    }

    void run(String... lines) {
        for (String line : lines) console.run(line);
    }

    boolean printed(String text) {
        synchronized (out) {
            return out.stream().anyMatch(line -> line.contains(text));
        }
    }

    /** Waits up to five seconds for a printed line that holds the text. */
    void await(String text) throws InterruptedException {
        // Polls every 50 ms, so a line can pass up to 50 ms before it is seen.
        for (int i = 0; i < 100 && !printed(text); i++) Thread.sleep(50);
        if (!printed(text)) fail("Never printed: " + text + "\n" + String.join("\n", out));
    }

    @AfterEach
    void stop() {
        // Stopping after each test ends the server's threads before the next one starts.
        if (console != null) console.run("stop");
    }
}
