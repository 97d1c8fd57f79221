// Plain stand-in for the game (Minecraft): the side a block is queried from.
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
