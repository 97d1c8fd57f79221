package com.valbevan;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Tags du mod. */
public final class WeightTags {

    /** Vêtements légers: chaque pièce applique le multiplicateur lightGearMassMultiplier. */
    public static final TagKey<Item> LIGHT_GEAR = itemTag("light_gear");

    /** Vêtements lourds: chaque pièce applique le multiplicateur heavyGearMassMultiplier. */
    public static final TagKey<Item> HEAVY_GEAR = itemTag("heavy_gear");

    /** Items légers: multiplicateur lightItemMassMultiplier. */
    public static final TagKey<Item> LIGHT_ITEM = itemTag("light_item");

    /** Items lourds: multiplicateur heavyItemMassMultiplier. */
    public static final TagKey<Item> HEAVY_ITEM = itemTag("heavy_item");

    /** Items très lourds: multiplicateur veryHeavyItemMassMultiplier. */
    public static final TagKey<Item> VERY_HEAVY_ITEM = itemTag("very_heavy_item");

    /** Conteneurs dont les items ne comptent pas dans la masse. */
    public static final TagKey<Block> IGNORED_CONTAINERS = blockTag("ignored_containers");

    /** Cuves: le fluide qu'elles contiennent ajoute à la masse. */
    public static final TagKey<Block> TANKS = blockTag("tanks");

    /**
     * Holds constants only; never instantiated.
     */
    private WeightTags() {}

    /**
     * Names resolve under the mod namespace. For example, itemTag("heavy_item") is
     * #weight:heavy_item, and datapacks fill its contents.
     */
    private static TagKey<Item> itemTag(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(Weight.MODID, name));
    }

    /**
     * Same namespace for block tags. blockTag("tanks") is #weight:tanks.
     */
    private static TagKey<Block> blockTag(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(Weight.MODID, name));
    }
}
