// Plain stand-in for the game (Minecraft): a kind of item, the item tags it is in, and the
// attribute modifiers it grants in each equipment slot.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class Item {

    public record Modifier(EquipmentSlot slot, Holder<Attribute> attribute, AttributeModifier modifier) {}

    public final Set<TagKey<Item>> tags = new HashSet<>();
    public final List<Modifier> modifiers = new ArrayList<>();

    public Item withModifier(EquipmentSlot slot, Holder<Attribute> attribute, AttributeModifier modifier) {
        modifiers.add(new Modifier(slot, attribute, modifier));
        return this;
    }
}
