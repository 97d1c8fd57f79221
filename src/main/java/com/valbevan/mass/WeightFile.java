package com.valbevan.mass;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.ObjDoubleConsumer;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * The overrides-file machinery shared by the JSON files under {@code config/weight/}:
 * resolve the path, create the template on first run, parse leniently, validate each
 * entry. Each caller supplies only its file name, template, logger and — via the
 * consumer — what to do with the validated pairs.
 */
public final class WeightFile {

    /** {@code config/weight/}. */
    public static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("weight");
    }

    static Path path(String fileName) {
        return directory().resolve(fileName);
    }

    /**
     * Load {@code config/weight/<fileName>}: create it from {@code template} on first
     * run, parse leniently, validate each numeric entry, and pass the good ones to
     * {@code consumer}. Keys starting with {@code _} are commentary and skipped
     * silently. A missing or unreadable file means "no overrides", never a crash.
     */
    static void loadOrCreate(String fileName, String template, Logger log, ObjDoubleConsumer<String> consumer) {
        Path path = path(fileName);
        try {
            // The template is written only when the file is missing; an existing file is never
            // overwritten.
            if (Files.notExists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, template);
                log.info("Created {}", path);
            }
        } catch (Exception e) {
            // If the file cannot be created, nothing is read and the consumer receives no entries.
            log.error("Could not create {} — falling back to computed weights", path, e);
            return;
        }

        try (BufferedReader in = Files.newBufferedReader(path);
             JsonReader reader = new JsonReader(in)) {
            // Lenient mode accepts non-strict JSON, so hand-edited files with loose syntax still
            // load.
            reader.setLenient(true);
            // The whole document is parsed before any entry is handed on, so a syntax error
            // anywhere applies no overrides at all.
            JsonElement parsed = JsonParser.parseReader(reader);
            if (!parsed.isJsonObject()) {
                log.error("{} must contain a single JSON object — ignoring it", path);
                return;
            }
            JsonObject root = parsed.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // Keys are trimmed before the checks, so " _note" is still commentary and " a "
                // and "a" reach the consumer as the same key.
                String key = entry.getKey().trim();
                if (key.isEmpty() || key.startsWith("_")) continue; // commentary key
                final double value;
                try {
                    // A value that cannot be read as a number is logged and skipped on its own;
                    // the other entries still load.
                    value = entry.getValue().getAsDouble();
                } catch (Exception ignored) {
                    log.error("{}: \"{}\" is not a number — entry ignored", path, key);
                    continue;
                }
                // Zero is accepted; only values below zero are rejected.
                if (value < 0) {
                    log.error("{}: \"{}\" is negative — entry ignored", path, key);
                    continue;
                }
                consumer.accept(key, value);
            }
        } catch (Exception e) {
            log.error("Could not read {} — no overrides applied. Fix it and run /weight reload", path, e);
        }
    }

    private WeightFile() {}
}
