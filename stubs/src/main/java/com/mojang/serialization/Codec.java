// Plain stand-in for DataFixerUpper, the game's serialization library: names how a value is saved.
package com.mojang.serialization;

public interface Codec<A> {

    Codec<Double> DOUBLE = new Codec<>() {};
}
