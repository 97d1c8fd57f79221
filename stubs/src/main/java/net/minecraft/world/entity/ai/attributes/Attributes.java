// Plain stand-in for the game (Minecraft): the registered attributes.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {

    private static final Attribute ARMOR_VALUE = new Attribute("attribute.name.generic.armor");
    public static final Holder<Attribute> ARMOR = () -> ARMOR_VALUE;

    private Attributes() {}
}
