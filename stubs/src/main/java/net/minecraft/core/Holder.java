// Plain stand-in for the game (Minecraft): a reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {

    T value();
}
