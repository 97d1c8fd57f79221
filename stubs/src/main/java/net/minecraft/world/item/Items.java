// Plain stand-in for the game (Minecraft): the items of the stand-in world, registered under
// their ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class Items {

    public static final Item COBBLESTONE = register("cobblestone", new Item());
    public static final Item IRON_INGOT = register("iron_ingot", new Item());
    public static final Item FEATHER = register("feather", new Item());
    /**
     * A plain Item here; the game's iron chestplate is an ArmorItem.
     */
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item().withModifier(EquipmentSlot.CHEST,
            Attributes.ARMOR, new AttributeModifier(ResourceLocation.fromNamespaceAndPath("minecraft", "armor.chestplate"),
                    6, AttributeModifier.Operation.ADD_VALUE)));

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
    }

    private Items() {}
}
