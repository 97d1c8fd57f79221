/*
 * Checks the mass formulas directly, with no ticking: one stack, worn armor, a chest, a player's
 * effective mass and a mob's mass. Test items are built with tags in the weight namespace.
 * withDelta gives a stack the mass_delta component, which adds per item after the tier
 * multipliers. Config switches and override files are set per test, and each test gets a fresh
 * server and game directory from ServerTestBase.
 */
package com.valbevan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valbevan.mass.EntityWeightOverrides;
import com.valbevan.mass.ItemWeightOverrides;
import com.valbevan.mass.ItemWeights;
import com.valbevan.mass.PlayerMassTracker;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

/** How items, players and mobs weigh. */
class MassRulesTest extends ServerTestBase {

    /**
     * Id shared by every attribute modifier of the test armor.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("weight", "test");

    /**
     * A new item carrying the given weight tags, such as light_item or heavy_gear.
     */
    private static Item tagged(String... tags) {
        Item item = new Item();
        for (String tag : tags) {
            item.tags.add(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("weight", tag)));
        }
        return item;
    }

    private static ItemStack withDelta(Item item, int count, double delta) {
        ItemStack stack = new ItemStack(item, count);
        stack.set(WeightComponents.MASS_DELTA.get(), delta);
        return stack;
    }

    @Test
    void stackWeight_tiersMultiplyThenTheDeltaAddsThenEachItemClampsAtZero() {
        Item lightAndHeavy = tagged("light_item", "heavy_item");
        // Tiers multiply: light 0.5 and heavy 3 make 0.000375 per item, or 0.0015 for four. A
        // delta of 0.001 then adds per item, giving 0.0055. A delta of -1 drives each item below
        // zero, where it clamps to 0.
        assertEquals(0.00025 * 0.5 * 3 * 4, ItemWeights.stackWeight(new ItemStack(lightAndHeavy, 4)), 1e-12);
        assertEquals((0.00025 * 0.5 * 3 + 0.001) * 4, ItemWeights.stackWeight(withDelta(lightAndHeavy, 4, 0.001)), 1e-12);
        assertEquals(0.0, ItemWeights.stackWeight(withDelta(lightAndHeavy, 4, -1)));
    }

    @Test
    void wornArmor_countsFlatArmorOfThatSlotUnlessPinnedOrCarryingADelta() throws Exception {
        WeightConfig.VANILLA_ARMOR_WEIGHT_ENABLED.set(true);
        // Only the flat ADD_VALUE armor of the slot being worn counts. The chest's 6 gives 6 ×
        // 0.025 = 0.15, while the multiplied bonus, the head's 3 and the toughness modifier are
        // ignored.
        Item armor = new Item()
                .withModifier(EquipmentSlot.CHEST, Attributes.ARMOR, new AttributeModifier(ID, 6, AttributeModifier.Operation.ADD_VALUE))
                .withModifier(EquipmentSlot.CHEST, Attributes.ARMOR, new AttributeModifier(ID, 2, AttributeModifier.Operation.ADD_MULTIPLIED_BASE))
                .withModifier(EquipmentSlot.HEAD, Attributes.ARMOR, new AttributeModifier(ID, 3, AttributeModifier.Operation.ADD_VALUE))
                .withModifier(EquipmentSlot.CHEST, () -> new Attribute("toughness"), new AttributeModifier(ID, 2, AttributeModifier.Operation.ADD_VALUE));
        assertEquals(6 * 0.025, ItemWeights.wornArmorMass(new ItemStack(armor), EquipmentSlot.CHEST), 1e-12);
        // A stack carrying a mass delta gives no armor mass at all.
        assertEquals(0.0, ItemWeights.wornArmorMass(withDelta(armor, 1, 0.1), EquipmentSlot.CHEST));

        // With armor weight off, a pinned value from the item file still applies. It gives 0.3 for
        // a stack of two, not 0.6.
        WeightConfig.VANILLA_ARMOR_WEIGHT_ENABLED.set(false);
        Files.writeString(gameDir.resolve("config/weight/item_weights.json"), "{\"minecraft:iron_chestplate\": 0.3}");
        ItemWeightOverrides.loadOrCreate();
        assertEquals(0.3, ItemWeights.wornArmorMass(new ItemStack(Items.IRON_CHESTPLATE, 2), EquipmentSlot.CHEST));
    }

    @Test
    void containerMass_appliesTheMultiplierBeforeTheCap() {
        // 64 cobblestone weigh 64 × 0.00025 = 0.016, and the 1.4 container multiplier seen in
        // JobsTest raises that to 0.0224, above the 0.02 cap. So 0.02 comes out only if the
        // multiplier is applied before the cap; the other order would give 0.0224.
        ChestBlockEntity chest = new ChestBlockEntity(new BlockPos(0, 0, 0), Blocks.CHEST.defaultBlockState());
        chest.setItem(5, new ItemStack(Items.COBBLESTONE, 64));
        WeightConfig.CONTAINER_MAX_MASS_PER_CONTAINER.set(0.02);
        assertEquals(0.02, ItemWeights.containerMass(chest));
    }

    @Test
    void effectiveMass_compoundsGearMultipliersAddsDeltasAndCarriedItemsAndFloorsAtZero() {
        // Gear multipliers compound on the base 0.75: light gear halves it and each of the two
        // heavy pieces doubles it, back to 0.75. The boots' delta adds 0.25, and 48 feathers
        // across the main inventory and offhand add 0.012, for 1.012.
        WeightConfig.INVENTORY_WEIGHT_ENABLED.set(true);
        server.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(tagged("light_gear")));
        server.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(tagged("heavy_gear")));
        server.player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(tagged("heavy_gear")));
        server.player.setItemSlot(EquipmentSlot.FEET, withDelta(new Item(), 1, 0.25));
        server.player.getInventory().items.set(3, new ItemStack(Items.FEATHER, 40));
        server.player.getInventory().offhand.set(0, new ItemStack(Items.FEATHER, 8));
        assertEquals(0.75 * 0.5 * 2 * 2 + 0.25 + 48 * 0.00025, PlayerMassTracker.effectiveMass(server.player), 1e-12);

        // A -10 delta would make the total negative, so it floors at 0.
        server.player.setItemSlot(EquipmentSlot.FEET, withDelta(new Item(), 1, -10));
        assertEquals(0.0, PlayerMassTracker.effectiveMass(server.player));
    }

    @Test
    void entityMass_capsPinnedWeightArmorAndDeltasAndIsZeroAtScaleZero() throws Exception {
        // The pig is pinned at 9.9 and its iron chestplate adds 6 × 0.025 = 0.15, giving 10.05,
        // which the default entity cap holds at 10.0. Raising the cap to 100 lets 10.05 through,
        // and a 0.5 delta on the head brings it to 10.55.
        Files.writeString(gameDir.resolve("config/weight/entity_weights.json"), "{\"minecraft:pig\": 9.9}");
        EntityWeightOverrides.loadOrCreate();
        WeightConfig.MOB_EQUIPMENT_WEIGHT_ENABLED.set(true);
        WeightConfig.VANILLA_ARMOR_WEIGHT_ENABLED.set(true);
        server.pig.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        assertEquals(10.0, PlayerMassTracker.entityMass(server.pig));
        WeightConfig.ENTITY_MAX_MASS.set(100.0);
        assertEquals(9.9 + 6 * 0.025, PlayerMassTracker.entityMass(server.pig), 1e-12);
        server.pig.setItemSlot(EquipmentSlot.HEAD, withDelta(new Item(), 1, 0.5));
        assertEquals(9.9 + 6 * 0.025 + 0.5, PlayerMassTracker.entityMass(server.pig), 1e-12);

        // At scale 0 the mass is 0, even with the pinned weight, armor and delta present.
        WeightConfig.ENTITY_MASS_SCALE.set(0.0);
        assertEquals(0.0, PlayerMassTracker.entityMass(server.pig));
    }
}
