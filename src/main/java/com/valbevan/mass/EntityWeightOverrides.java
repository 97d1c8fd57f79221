package com.valbevan.mass;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exact weights for entities — most usefully mobs, whose mass would otherwise be
 * whatever their hitbox volume works out to.
 *
 * <p>Values are in <b>Sable block-mass units</b> ({@code 1.0} = one stone block, a
 * player = {@code 0.75}), so they mean the same thing as every other weight in this
 * mod. The {@code entityMaxMass} cap still applies on top of a configured weight.</p>
 */
public final class EntityWeightOverrides {

    private static final Logger LOGGER = LoggerFactory.getLogger("weight/entity_weights");

    private static final String FILE_NAME = "entity_weights.json";

    /**
     * Keyed by identity because each entity type is a single registry instance. Replaced wholesale
     * on reload.
     */
    private static volatile Map<EntityType<?>, Double> byType = Map.of();

    private static volatile List<TagWeight> byTag = List.of();

    private record TagWeight(TagKey<EntityType<?>> tag, double weight) {
    }

    // ---- Loading ----------------------------------------------------------

    private static final String TEMPLATE = """
            // Weight — exact entity masses.
            //
            // By default a creature's mass comes from its hitbox volume, calibrated so a
            // player-sized body equals playerMass. Anything listed here replaces that.
            // Values are in Sable block-mass units: 1.0 = one stone block, a player = 0.75.
            //
            //   "namespace:entity"  an exact entity type
            //   "#namespace:tag"    every entity in a tag (an exact id wins over a tag)
            //
            // The entityMaxMass cap still applies on top, so raise it too if you pin
            // something very heavy here.
            //
            // Reload after editing with:  /weight reload
            {
              // "minecraft:iron_golem": 10.0,
              // "minecraft:slime": 0.3,
              // "minecraft:ravager": 8.0,
              // "minecraft:bat": 0.02
            }
            """;

    /**
     * @return how many entries were loaded from the file.
     */
    public static int loadOrCreate() {
        // Built locally and published only after the whole file is read, so a lookup during a
        // reload sees either the old set or the new one.
        final Map<EntityType<?>, Double> types = new IdentityHashMap<>();
        final List<TagWeight> tags = new ArrayList<>();

        WeightFile.loadOrCreate(FILE_NAME, TEMPLATE, LOGGER, (key, weight) -> {
            final boolean isTag = key.startsWith("#");
            // The "#" is stripped before parsing, so tags and exact ids share one id syntax.
            final ResourceLocation id = ResourceLocation.tryParse(isTag ? key.substring(1) : key);
            if (id == null) {
                LOGGER.error("\"{}\" is not a valid id — entry ignored", key);
            } else if (isTag) {
                // Tags resolve at match time, so they still work if datapacks reload them.
                tags.add(new TagWeight(TagKey.create(Registries.ENTITY_TYPE, id), weight));
            } else if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                // A typo that could never match would otherwise fail completely silently.
                LOGGER.error("unknown entity \"{}\" — entry ignored", key);
            } else {
                // If the same id arrives twice, the later weight replaces the earlier one.
                types.put(BuiltInRegistries.ENTITY_TYPE.get(id), weight);
            }
        });

        // An empty result becomes Map.of(), so lookup can skip the map probe when there are no
        // exact entries.
        byType = types.isEmpty() ? Map.of() : new IdentityHashMap<>(types);
        byTag = List.copyOf(tags);
        LOGGER.info("Loaded {} entity weight override(s)", count());
        return count();
    }

    // ---- Lookup -----------------------------------------------------------

    /**
     * @return the pinned weight in Sable block-mass units, or {@code null} if nothing
     * is configured for this entity.
     */
    @Nullable
    public static Double lookup(final Entity entity) {
        // The volatile field is read once so the check and the get use the same map.
        final Map<EntityType<?>, Double> types = byType;
        if (!types.isEmpty()) {
            final Double exact = types.get(entity.getType());
            if (exact != null) {
                return exact;
            }
        }
        // Tags are tried in file order. When an entity type is in several listed tags, the first
        // one wins.
        for (final TagWeight entry : byTag) {
            if (entity.getType().is(entry.tag())) {
                return entry.weight();
            }
        }
        // No override, so the caller keeps its hitbox-based mass.
        return null;
    }

    /** How many entries are loaded. */
    public static int count() {
        // Counts configured entries, not how many entity types a tag matches.
        return byType.size() + byTag.size();
    }

    private EntityWeightOverrides() {
    }
}
