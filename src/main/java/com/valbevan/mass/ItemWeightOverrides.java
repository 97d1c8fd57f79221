package com.valbevan.mass;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exact weights for items, loaded from {@code item_weights.json}.
 *
 * <p>Values are in <b>Sable block-mass units</b> ({@code 1.0} = one stone block, a
 * player = {@code 0.75}), the same scale {@code baseItemWeight} uses.</p>
 *
 * <p>Keys can name an exact item ({@code "minecraft:iron_ingot"}) or a whole tag
 * ({@code "#c:ores"}). An exact item always wins over a tag, so one entry can carve
 * an exception out of another.</p>
 *
 * <p>Items <em>not</em> listed are not affected at all: carried items fall back to the
 * base item weight and the {@code #weight:light/heavy/very_heavy_item} tags, and armor
 * falls back to armor-point scaling.</p>
 */
public final class ItemWeightOverrides {

    private static final Logger LOGGER = LoggerFactory.getLogger("weight/item_weights");

    private static final String FILE_NAME = "item_weights.json";

    /**
     * Exact item overrides. Replaced wholesale on reload, so readers never see a
     * half-loaded map.
     */
    private static volatile Map<Item, Double> byItem = Map.of();

    /** Tag overrides, checked after the exact map misses. */
    private static volatile List<TagWeight> byTag = List.of();

    /**
     * Holds the tag key rather than its resolved members, so membership is checked on every
     * lookup.
     */
    private record TagWeight(TagKey<Item> tag, double weight) {
    }

    // ---- Loading ----------------------------------------------------------

    private static final String TEMPLATE = """
            // Weight — exact item weights.
            //
            // Anything listed here overrides the weight this mod would compute on its own,
            // for items carried, items stored in containers, and armor worn.
            // Values are in Sable block-mass units: 1.0 = one stone block, a player = 0.75.
            //
            //   "namespace:item"  an exact item
            //   "#namespace:tag"  every item in a tag (an exact item id wins over a tag)
            //
            // Empty by default: without entries the mod uses baseItemWeight and the
            // #weight:light_item / #weight:heavy_item tags for carried items, and armor
            // points for worn armor.
            //
            // Reload after editing with:  /weight reload
            {
              // "minecraft:iron_block": 0.10,
              // "minecraft:iron_ingot": 0.012,
              // "minecraft:feather": 0.0001,
              // "minecraft:netherite_chestplate": 0.30,

              // "#c:ores": 0.08,
              // "#c:ingots": 0.010
            }
            """;

    /**
     * Loads (or, on first run, writes) the override file and rebuilds the lookup maps.
     *
     * @return how many entries were loaded from the file.
     */
    public static int loadOrCreate() {
        // Filled off to the side and swapped in at the end, so a lookup during a reload never sees
        // a partly built map.
        final Map<Item, Double> items = new IdentityHashMap<>();
        final List<TagWeight> tags = new ArrayList<>();

        WeightFile.loadOrCreate(FILE_NAME, TEMPLATE, LOGGER, (key, weight) -> {
            final boolean isTag = key.startsWith("#");
            // "#c:ores" parses as "c:ores". A key that does not parse is logged and dropped
            // instead of aborting the whole file.
            final ResourceLocation id = ResourceLocation.tryParse(isTag ? key.substring(1) : key);
            if (id == null) {
                LOGGER.error("\"{}\" is not a valid id — entry ignored", key);
            } else if (isTag) {
                // Tags resolve at match time, so they still work if datapacks reload them.
                tags.add(new TagWeight(TagKey.create(Registries.ITEM, id), weight));
            } else if (!BuiltInRegistries.ITEM.containsKey(id)) {
                // A typo that could never match would otherwise fail completely silently.
                LOGGER.error("unknown item \"{}\" — entry ignored", key);
            } else {
                // A repeated item id keeps the last weight read.
                items.put(BuiltInRegistries.ITEM.get(id), weight);
            }
        });

        // An empty load becomes Map.of(), so lookup's isEmpty check skips the identity probe when
        // only tags are configured.
        byItem = items.isEmpty() ? Map.of() : new IdentityHashMap<>(items);
        // List.copyOf keeps file order, which decides which tag wins for an item in several listed
        // tags.
        byTag = List.copyOf(tags);
        LOGGER.info("Loaded {} item weight override(s)", count());
        return count();
    }

    // ---- Lookup -----------------------------------------------------------

    /**
     * @return the override for this stack, in Sable block-mass units, or {@code null} if
     * nothing is configured for it — in which case callers keep their normal weighting.
     */
    @Nullable
    public static Double lookup(final ItemStack stack) {
        // One read of the volatile field, so a concurrent reload cannot swap maps between the
        // check and the get.
        final Map<Item, Double> items = byItem;
        if (!items.isEmpty()) {
            final Double exact = items.get(stack.getItem());
            if (exact != null) {
                return exact;
            }
        }
        // Reached only when no exact entry exists, which is how an exact id carves an exception
        // out of a tag.
        for (final TagWeight entry : byTag) {
            if (stack.is(entry.tag())) {
                return entry.weight();
            }
        }
        // Null tells the caller to keep its normal weighting.
        return null;
    }

    /** How many entries are loaded. */
    public static int count() {
        // Tag entries count once each, however many items they match.
        return byItem.size() + byTag.size();
    }

    private ItemWeightOverrides() {
    }
}
