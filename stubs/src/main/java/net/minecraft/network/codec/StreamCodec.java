// Plain stand-in for the game (Minecraft): names how a value is sent over the network.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {}
