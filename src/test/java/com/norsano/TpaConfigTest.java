/*
 * Checks that the config file gets its defaults on a first start, keeps homes in their set order
 * across a restart, and honours cancelOnDamage being off.
 */
package com.norsano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class TpaConfigTest extends ConsoleTestBase {

    @Test
    void aMissingConfigIsWrittenWithTheDefaults() throws Exception {
        // Passing null writes no file, so loading must create it with the defaults.
        start(null);
        JsonObject saved = JsonParser.parseString(Files.readString(gameDir.resolve("config/norsano.json"))).getAsJsonObject();
        assertEquals(30, saved.get("requestExpirySeconds").getAsInt());
        assertEquals(5, saved.get("teleportDelaySeconds").getAsInt());
        assertEquals(3, saved.get("countdownSeconds").getAsInt());
        assertEquals(10, saved.get("cooldownSeconds").getAsInt());
        assertEquals(true, saved.get("cancelOnDamage").getAsBoolean());
        assertEquals(0, saved.getAsJsonObject("homes").size());
    }

    @Test
    void homesAreThereInTheirOrderAfterARestart() throws Exception {
        start(SHORT_TIMES);
        // Zed is set before Abc; after stop and a second start in the same game directory, the
        // Homes screen must list them in that order, not sorted.
        run("join alice", "alice /sethome Zed", "alice move 1 64 1", "alice /sethome Abc", "stop");
        start(null);
        run("join alice", "alice /home");
        await("  0: Zed [minecraft:lime_stained_glass_pane] | 0.0, 64.0, 0.0 | overworld\n  1: Abc [minecraft:lime_stained_glass_pane] | 1.0, 64.0, 1.0");
    }

    @Test
    void damageCancelsNothingWhenCancelOnDamageIsOff() throws Exception {
        start("{\"teleportDelaySeconds\": 1, \"countdownSeconds\": 1, \"cancelOnDamage\": false}");
        // The traveller is hurt during the countdown, but with cancelOnDamage false the teleport
        // still completes.
        run("join alice", "join bob 2 70 2", "alice /tpa bob", "bob /tpaccept alice", "alice hurt 3");
        await("[alice] is now at 2.0 70.0 2.0");
        assertFalse(printed("took damage"));
    }
}
