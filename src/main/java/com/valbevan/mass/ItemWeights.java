package com.valbevan.mass;

import com.valbevan.WeightComponents;
import com.valbevan.WeightConfig;
import com.valbevan.WeightTags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Weights of items: single stacks, worn armor pieces and the contents of containers,
 * in Sable block-mass units.
 */
public final class ItemWeights {

    // Bitmask from one probe ItemStack per item type — computed once per item.
    private static final int TIER_LIGHT = 1;      // #weight:light_item
    private static final int TIER_HEAVY = 2;      // #weight:heavy_item
    private static final int TIER_VERY_HEAVY = 4; // #weight:very_heavy_item

    /**
     * Keyed by Item, so the tier ignores stack components. Entries stay stale after a tag change
     * until clearTierCache runs.
     */
    private static final Map<Item, Integer> TIER_CACHE = new ConcurrentHashMap<>();

    /** Drops the cached tag tiers. */
    public static void clearTierCache() {
        TIER_CACHE.clear();
    }

    private static int tierOf(final ItemStack stack) {
        return TIER_CACHE.computeIfAbsent(stack.getItem(), item -> {
            // A default stack of the item is enough to test tag membership, and each item is
            // tested only once.
            final ItemStack probe = new ItemStack(item);
            int mask = 0;
            if (probe.is(WeightTags.LIGHT_ITEM)) {
                mask |= TIER_LIGHT;
            }
            if (probe.is(WeightTags.HEAVY_ITEM)) {
                mask |= TIER_HEAVY;
            }
            if (probe.is(WeightTags.VERY_HEAVY_ITEM)) {
                mask |= TIER_VERY_HEAVY;
            }
            return mask;
        });
    }

    /**
     * @return a stack's total weight in Sable block-mass units, {@code count ×}
     * per-item weight. Per-item is an explicit override if listed, else
     * {@code baseItemWeight} scaled by the item's tag tiers (see
     * {@link WeightConfig#BASE_ITEM_WEIGHT}), plus any {@link WeightComponents#MASS_DELTA}
     * offset, clamped at zero.
     */
    public static double stackWeight(final ItemStack stack) {
        if (stack.isEmpty()) {
            return 0.0;
        }
        final Double pinned = ItemWeightOverrides.lookup(stack);
        double perItem;
        if (pinned != null) {
            perItem = pinned;
        } else {
            perItem = WeightConfig.BASE_ITEM_WEIGHT.get();
            final int tier = tierOf(stack);
            // Tiers multiply, so an item in both the light and heavy tags gets both factors.
            // Example: base 0.01 × heavy 4 = 0.04.
            if ((tier & TIER_LIGHT) != 0) {
                perItem *= WeightConfig.LIGHT_ITEM_MASS_MULTIPLIER.get();
            }
            if ((tier & TIER_HEAVY) != 0) {
                perItem *= WeightConfig.HEAVY_ITEM_MASS_MULTIPLIER.get();
            }
            if ((tier & TIER_VERY_HEAVY) != 0) {
                perItem *= WeightConfig.VERY_HEAVY_ITEM_MASS_MULTIPLIER.get();
            }
        }
        // The delta is added after tier scaling and also applies on top of a pinned weight.
        final Double delta = stack.get(WeightComponents.MASS_DELTA.get());
        if (delta != null) {
            perItem += delta;
        }
        // The clamp is per item, before the count. Example: 0.01 + delta -0.02 gives 0, not a
        // negative stack; 64 × 0.01 = 0.64.
        return Math.max(0.0, perItem) * stack.getCount();
    }

    /**
     * @return the mass a worn armor piece contributes, from its armor-point modifiers
     * ({@code armorPoint × armorPointMass}) rather than its full stack weight.
     */
    public static double wornArmorMass(final ItemStack stack, final EquipmentSlot slot) {
        if (stack.isEmpty()) {
            return 0.0;
        }
        // A pinned weight is returned as is: not multiplied by count and with no mass delta added.
        final Double pinned = ItemWeightOverrides.lookup(stack);
        if (pinned != null) {
            // A pinned weight wins over the armor-point heuristic.
            return Math.max(0.0, pinned);
        }
        if (!WeightConfig.VANILLA_ARMOR_WEIGHT_ENABLED.get()) {
            return 0.0;
        }
        // Items carrying a mass delta bring their own weight — armor points add nothing.
        if (stack.get(WeightComponents.MASS_DELTA.get()) != null) {
            return 0.0;
        }
        final double[] points = {0.0};
        // Only flat ADD_VALUE armor modifiers for this slot count. Example: 8 points × 0.02 =
        // 0.16.
        stack.forEachModifier(slot, (attribute, modifier) -> {
            if (attribute.value() == Attributes.ARMOR.value()
                    && modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                points[0] += modifier.amount();
            }
        });
        if (points[0] <= 0.0) {
            return 0.0;
        }
        return points[0] * WeightConfig.ARMOR_POINT_MASS.get();
    }

    /**
     * @return the mass of everything stored in a container: the sum of its stacks'
     * weights, scaled by {@code containerContentsMultiplier} and capped at
     * {@code containerMaxMassPerContainer}.
     */
    public static double containerMass(final Container container) {
        double total = 0.0;
        final int size = container.getContainerSize();
        // Empty slots add nothing, because stackWeight returns 0 for them.
        for (int slot = 0; slot < size; slot++) {
            total += stackWeight(container.getItem(slot));
        }
        // The multiplier is applied before the cap. Example: a sum of 3.0 × 0.5 = 1.5, then
        // limited to the cap.
        total *= WeightConfig.CONTAINER_CONTENTS_MULTIPLIER.get();
        return Math.min(total, WeightConfig.CONTAINER_MAX_MASS_PER_CONTAINER.get());
    }

    private ItemWeights() {
    }
}
