package com.norsano;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings and every player's homes, kept in config/norsano.json. A missing file is written with
 * the defaults below; homes are written back by save() as soon as they change.
 */
public class TpaConfig {

    /**
     * Pretty-printed so the file stays readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Gson builds TpaConfig through its no-argument constructor, so keys missing from the file
     * keep these values.
     */
    public int     requestExpirySeconds = 30;
    public int     teleportDelaySeconds = 5;
    public int     countdownSeconds     = 3;
    public int     cooldownSeconds      = 10;
    public boolean cancelOnDamage       = true;
    /** Player UUID string -> home name -> home, each level in insertion order. */
    public Map<String, Map<String, HomeData>> homes = new LinkedHashMap<>();

    // Where load() found the file, so save() writes it back there; not part of the JSON.
    private transient Path file;

    /**
     * Without a no-argument constructor, fields absent from the JSON come out 0 or null, as with a
     * home written without yaw, pitch or icon.
     */
    public static class HomeData {
        public String dimension;
        public double x, y, z;
        public float  yaw, pitch;
        /** An item id such as "minecraft:stone"; null shows the default icon. */
        public String icon;

        public HomeData(String dimension, double x, double y, double z, float yaw, float pitch) {
            this.dimension = dimension;
            this.x         = x;
            this.y         = y;
            this.z         = z;
            this.yaw       = yaw;
            this.pitch     = pitch;
        }
    }

    public static TpaConfig load(Path configDir) {
        Path file = configDir.resolve("norsano.json");
        boolean exists = Files.exists(file);
        TpaConfig config = new TpaConfig();
        if (exists) {
            try (Reader reader = Files.newBufferedReader(file)) {
                config = GSON.fromJson(reader, TpaConfig.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Set after parsing, since a transient field is never read from the JSON.
        config.file = file;
        // A first start writes the defaults, so there is a file to edit.
        if (!exists) config.save();
        return config;
    }

    public void save() {
        try {
            // Lets a first start work when the config folder doesn't exist yet.
            Files.createDirectories(file.getParent());
            // Each save rewrites the whole file with every setting and home.
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
