/*
 * Checks how the item and entity override files are parsed and looked up. loadItems writes the
 * item file into the fresh game directory and reloads it, returning the count of entries kept.
 * itemOverride asks for the value of a one-item stack, which is null when nothing matches. Tests
 * that add tags to shared items or entity types clear them in finally, so later tests start
 * untagged.
 */
package com.valbevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valbevan.mass.EntityWeightOverrides;
import com.valbevan.mass.ItemWeightOverrides;

import java.nio.file.Files;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The override files: how they are read, and how their entries are looked up. */
class OverrideFilesTest extends ServerTestBase {

    private Double itemOverride(Item item) {
        return ItemWeightOverrides.lookup(new ItemStack(item));
    }

    private int loadItems(String json) throws Exception {
        Files.writeString(gameDir.resolve("config/weight/item_weights.json"), json);
        return ItemWeightOverrides.loadOrCreate();
    }

    @Test
    void reader_skipsCommentsAndUnderscoreKeysAndDropsBadEntriesAlone() throws Exception {
        // Line and block comments are skipped, as is the _note key. The string value and the
        // negative value are each dropped on their own, so only cobblestone's 0.2 and the
        // chestplate's 0 are kept; 0 stays a valid pin.
        assertEquals(2, loadItems("""
                // a comment
                { "_note": 5, "minecraft:iron_ingot": "heavy", "minecraft:feather": -1,
                  /* kept */ "minecraft:cobblestone": 0.2, "minecraft:iron_chestplate": 0 }
                """));
        assertNull(itemOverride(Items.IRON_INGOT));
        assertNull(itemOverride(Items.FEATHER));
        assertEquals(0.2, itemOverride(Items.COBBLESTONE));
        assertEquals(0.0, itemOverride(Items.IRON_CHESTPLATE));
    }

    @Test
    void reader_appliesNothingFromASyntaxErrorOrANonObject() throws Exception {
        assertEquals(1, loadItems("{\"minecraft:cobblestone\": 0.2}"));
        // The unfinished array makes the whole file fail, so nothing is kept, and the cobblestone
        // value from the previous load is gone too.
        assertEquals(0, loadItems("{\"minecraft:cobblestone\": 0.2, \"minecraft:feather\": [}"));
        assertNull(itemOverride(Items.COBBLESTONE));
        // A top-level array is not an object and also yields 0.
        assertEquals(0, loadItems("[{\"minecraft:cobblestone\": 0.2}]"));
    }

    @Test
    void itemLookup_exactIdBeatsTagsAndTheFirstListedTagWins() throws Exception {
        TagKey<Item> a = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("weight", "a"));
        TagKey<Item> b = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("weight", "b"));
        Items.IRON_INGOT.tags.add(a);
        Items.IRON_INGOT.tags.add(b);
        Items.COBBLESTONE.tags.add(a);
        try {
            // The unknown item and the malformed id are dropped, leaving three entries.
            assertEquals(3, loadItems("""
                    { "#weight:b": 0.3, "#weight:a": 0.1, "minecraft:cobblestone": 0.7,
                      "minecraft:unknown": 1, "Bad Id": 1 }
                    """));
            // The iron ingot carries a then b, yet b's 0.3 wins because b is listed first in the
            // file. Cobblestone's exact 0.7 beats its tag a.
            assertEquals(0.3, itemOverride(Items.IRON_INGOT));
            assertEquals(0.7, itemOverride(Items.COBBLESTONE));
            assertNull(itemOverride(Items.FEATHER));
        } finally {
            Items.IRON_INGOT.tags.clear();
            Items.COBBLESTONE.tags.clear();
        }
    }

    @Test
    void entityLookup_exactTypeBeatsItsTag() throws Exception {
        TagKey<EntityType<?>> animals = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("weight", "animals"));
        EntityType.PIG.tags.add(animals);
        EntityType.PLAYER.tags.add(animals);
        try {
            Files.writeString(gameDir.resolve("config/weight/entity_weights.json"),
                    "{\"#weight:animals\": 2, \"minecraft:pig\": 4, \"minecraft:cow\": 1}");
            // Only the tag and the pig are kept, a count of 2. The pig's exact 4 beats the animals
            // tag, while the player, matched only by the tag, gets 2.
            assertEquals(2, EntityWeightOverrides.loadOrCreate());
            assertEquals(4.0, EntityWeightOverrides.lookup(server.pig));
            assertEquals(2.0, EntityWeightOverrides.lookup(server.player));
        } finally {
            EntityType.PIG.tags.clear();
            EntityType.PLAYER.tags.clear();
        }
    }
}
