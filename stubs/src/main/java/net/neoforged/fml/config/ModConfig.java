// Plain stand-in for NeoForge, the game's mod loader: a config that a mod registered, and its file.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String fileName) {

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
