// Plain stand-in for the game (Minecraft): the slots that worn armour sits in.
package net.minecraft.world.entity;

public enum EquipmentSlot { FEET, LEGS, CHEST, HEAD }
