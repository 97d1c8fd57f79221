package com.valbevan;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config serveur.
 *
 * S'applique uniquement au serveur: en solo, c'est le serveur intégré qui la lit.
 */
public final class WeightConfig {

    /**
     * Built last in the static block, after every value below is defined; registered as a SERVER
     * config.
     */
    public static final ModConfigSpec SPEC;

    // --- Général ---

    /** Interrupteur maître de toute la mécanique de masse. */
    public static final ModConfigSpec.BooleanValue ENABLED;

    // --- Joueurs ---

    /** Masse d'un joueur, en unités bloc de Sable. */
    public static final ModConfigSpec.DoubleValue PLAYER_MASS;

    /** Force des impulsions de saut et d'atterrissage sur le pont. */
    public static final ModConfigSpec.DoubleValue JUMP_IMPULSE_MULTIPLIER;

    // --- Vivants (cochons, loups, etc.) ---

    /** Échelle de masse pour les vivants non-joueurs. 0 = ils ne pèsent plus. */
    public static final ModConfigSpec.DoubleValue ENTITY_MASS_SCALE;

    /** Plafond de masse d'un vivant. */
    public static final ModConfigSpec.DoubleValue ENTITY_MAX_MASS;

    // --- Poids de l'armure ---

    /** Maître. L'armure portée change la masse. */
    public static final ModConfigSpec.BooleanValue GEAR_WEIGHT_ENABLED;

    /** L'armure ordinaire pèse, selon les points d'armure qu'elle donne. */
    public static final ModConfigSpec.BooleanValue VANILLA_ARMOR_WEIGHT_ENABLED;

    /** Masse ajoutée par point d'armure porté. */
    public static final ModConfigSpec.DoubleValue ARMOR_POINT_MASS;

    /** L'armure que des mobs portent ajoute à leur masse. */
    public static final ModConfigSpec.BooleanValue MOB_EQUIPMENT_WEIGHT_ENABLED;

    /** Multiplicateur de masse par pièce de #weight:light_gear. */
    public static final ModConfigSpec.DoubleValue LIGHT_GEAR_MASS_MULTIPLIER;

    /** Idem pour #weight:heavy_gear. */
    public static final ModConfigSpec.DoubleValue HEAVY_GEAR_MASS_MULTIPLIER;

    // --- Inventaire des joueurs ---

    /** Maître. Les items portés ajoutent à la masse du joueur. */
    public static final ModConfigSpec.BooleanValue INVENTORY_WEIGHT_ENABLED;

    // --- Conteneurs ---

    /** Maître. Les items dans les conteneurs des blocs du vaisseau comptent. */
    public static final ModConfigSpec.BooleanValue CONTAINER_WEIGHT_ENABLED;

    // --- Cuves ---

    /** Maître. Le fluide dans les blocs #weight:tanks du vaisseau ajoute à la masse. */
    public static final ModConfigSpec.BooleanValue TANK_WEIGHT_ENABLED;

    /** Masse ajoutée par seau de fluide dans une cuve. */
    public static final ModConfigSpec.DoubleValue FLUID_BUCKET_MASS;

    /** Plafond de masse qu'une seule cuve peut contribuer. */
    public static final ModConfigSpec.DoubleValue TANK_MAX_MASS_PER_BLOCK;

    // --- Items ---

    /** Masse d'un item, en unités bloc de Sable. */
    public static final ModConfigSpec.DoubleValue BASE_ITEM_WEIGHT;

    /** Multiplicateur de masse par item de #weight:light_item. */
    public static final ModConfigSpec.DoubleValue LIGHT_ITEM_MASS_MULTIPLIER;

    /** Idem pour #weight:heavy_item. */
    public static final ModConfigSpec.DoubleValue HEAVY_ITEM_MASS_MULTIPLIER;

    /** Idem pour #weight:very_heavy_item. */
    public static final ModConfigSpec.DoubleValue VERY_HEAVY_ITEM_MASS_MULTIPLIER;

    /** Multiplicateur de masse pour les items dans les conteneurs. */
    public static final ModConfigSpec.DoubleValue CONTAINER_CONTENTS_MULTIPLIER;

    /** Plafond de masse qu'un seul conteneur peut ajouter. */
    public static final ModConfigSpec.DoubleValue CONTAINER_MAX_MASS_PER_CONTAINER;

    static {
        // The order of define calls is the order of keys in the generated file.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        ENABLED = b
                .comment("Master switch for the whole mass mechanic.")
                .define("enabled", true);

        // Bounded to 0..1000; 0 makes players weightless.
        PLAYER_MASS = b
                .comment("Mass of one player, in Sable block units.")
                .defineInRange("playerMass", 0.75, 0.0, 1000.0);
        JUMP_IMPULSE_MULTIPLIER = b
                .comment("Strength of jump and landing impulses on the deck.")
                .defineInRange("jumpImpulseMultiplier", 4.0, 0.0, 100.0);

        ENTITY_MASS_SCALE = b
                .comment("Mass scale for non-player living entities. 0 disables their weight.")
                .defineInRange("entityMassScale", 1.0, 0.0, 10.0);
        // The lower bound of 0.1 keeps the per-entity cap positive.
        ENTITY_MAX_MASS = b
                .comment("Cap on a single entity's mass.")
                .defineInRange("entityMaxMass", 10.0, 0.1, 1000.0);

        GEAR_WEIGHT_ENABLED = b
                .comment("Whether worn armor changes the wearer's mass.")
                .define("gearWeightEnabled", true);
        VANILLA_ARMOR_WEIGHT_ENABLED = b
                .comment("Whether ordinary armor weighs, from the armor points it grants.")
                .define("vanillaArmorWeightEnabled", false);
        // Example: armor granting 20 points at 0.025 per point adds 0.5 mass.
        ARMOR_POINT_MASS = b
                .comment("Mass added per armor point of worn armor.")
                .defineInRange("armorPointMass", 0.025, 0.0, 10.0);
        MOB_EQUIPMENT_WEIGHT_ENABLED = b
                .comment("Whether armor worn by mobs adds to their mass.")
                .define("mobEquipmentWeightEnabled", false);
        // The range 0..1 means a light tag can only reduce mass. The heavy range below starts at
        // 1, so a heavy tag can only increase it.
        LIGHT_GEAR_MASS_MULTIPLIER = b
                .comment("Mass multiplier per armor piece tagged #weight:light_gear.")
                .defineInRange("lightGearMassMultiplier", 0.5, 0.0, 1.0);
        HEAVY_GEAR_MASS_MULTIPLIER = b
                .comment("Mass multiplier per armor piece tagged #weight:heavy_gear.")
                .defineInRange("heavyGearMassMultiplier", 2.0, 1.0, 10.0);

        // Defaults to false, like containers and tanks below, so these sources add nothing until
        // enabled.
        INVENTORY_WEIGHT_ENABLED = b
                .comment("Whether carried items add to a player's mass.")
                .define("inventoryWeightEnabled", false);

        CONTAINER_WEIGHT_ENABLED = b
                .comment("Whether items in containers aboard add to a structure's mass.")
                .define("containerWeightEnabled", false);

        TANK_WEIGHT_ENABLED = b
                .comment("Whether fluid held in blocks tagged #weight:tanks adds mass.")
                .define("tankWeightEnabled", false);
        // Example: 16 buckets at 0.1 add 1.6. The 20 cap per block is reached at 200 buckets.
        FLUID_BUCKET_MASS = b
                .comment("Mass added per bucket of fluid held in a tank.")
                .defineInRange("fluidBucketMass", 0.1, 0.0, 100.0);
        TANK_MAX_MASS_PER_BLOCK = b
                .comment("Cap on the mass one tank block can contribute.")
                .defineInRange("tankMaxMassPerBlock", 20.0, 0.0, 10000.0);

        // Example: a stack of 64 at 0.00025 weighs 0.016. In a container with the 1.4 multiplier
        // it weighs 0.0224.
        BASE_ITEM_WEIGHT = b
                .comment("Mass of one item, in Sable block units.")
                .defineInRange("baseItemWeight", 0.00025, 0.0, 100.0);
        LIGHT_ITEM_MASS_MULTIPLIER = b
                .comment("Mass multiplier for items tagged #weight:light_item.")
                .defineInRange("lightItemMassMultiplier", 0.5, 0.0, 1.0);
        // The ranges for the light, heavy and very heavy multipliers never overlap. Light never
        // exceeds 1 and the heavy tiers never go below 1.
        HEAVY_ITEM_MASS_MULTIPLIER = b
                .comment("Mass multiplier for items tagged #weight:heavy_item.")
                .defineInRange("heavyItemMassMultiplier", 3.0, 1.0, 20.0);
        VERY_HEAVY_ITEM_MASS_MULTIPLIER = b
                .comment("Mass multiplier for items tagged #weight:very_heavy_item.")
                .defineInRange("veryHeavyItemMassMultiplier", 9.0, 1.0, 100.0);
        CONTAINER_CONTENTS_MULTIPLIER = b
                .comment("Mass multiplier for items stored in containers.")
                .defineInRange("containerContentsMultiplier", 1.4, 0.0, 100.0);
        // With the defaults, one item in a container weighs 0.00035, so the 20 cap is reached at
        // about 57143 items.
        CONTAINER_MAX_MASS_PER_CONTAINER = b
                .comment("Cap on the mass one container can contribute.")
                .defineInRange("containerMaxMassPerContainer", 20.0, 0.0, 10000.0);

        SPEC = b.build();
    }

    private WeightConfig() {}
}
