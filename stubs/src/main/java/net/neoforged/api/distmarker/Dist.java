// Plain stand-in for NeoForge, the game's mod loader: which side the game runs as.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
