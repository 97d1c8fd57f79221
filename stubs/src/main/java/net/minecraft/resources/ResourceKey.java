// Plain stand-in for the game (Minecraft): the key of a registry.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {}
