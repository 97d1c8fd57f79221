// Plain stand-in for the game (Minecraft): an entity attribute such as armor.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String descriptionId) {}
