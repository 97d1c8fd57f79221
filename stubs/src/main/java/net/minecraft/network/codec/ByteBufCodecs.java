// Plain stand-in for the game (Minecraft): the network codecs of plain values.
package net.minecraft.network.codec;

public interface ByteBufCodecs {

    StreamCodec<Object, Double> DOUBLE = new StreamCodec<>() {};
}
