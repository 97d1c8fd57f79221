/*
 * Drives the whole mod on a started server, one test per behaviour: loading, the override files,
 * the reload and debug commands, publishing crew and cargo masses to a ship, jump impulses, the
 * config switches, tag reloads and shutdown. Each test gets a fresh server and game directory from
 * ServerTestBase and advances it with tick. It then reads the results back from the trackers'
 * per-ship entry lists, the ship's mass tracker and its physics body. Expected numbers are written
 * as products, such as 0.75 for a player and 0.00025 per item, so each factor can be traced.
 */
package com.valbevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbevan.mass.ContainerMassTracker;
import com.valbevan.mass.ItemWeightOverrides;
import com.valbevan.mass.PlayerMassTracker;
import com.valbevan.mass.PlayerMassTracker.Entry;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** One test for each job, from the mod loaded and the server started as the stand-in host does. */
class JobsTest extends ServerTestBase {

    /** The pig's hitbox is 0.9F wide and tall, against a player's 0.648 cubic blocks. */
    private static final double PIG_MASS = 0.75 * ((double) 0.9F * 0.9F * 0.9F / 0.648);
    /**
     * Read by the source that extraMassSources registers, each time a mass is computed. It is
     * volatile so a write from the test thread is seen wherever that source runs, and it is reset
     * to 0 in a finally block so the source adds nothing once that test ends.
     */
    private static volatile double extraMass;

    /**
     * The living-body entries published for the test ship, or null while nothing is published for
     * it, as the switch and shutdown tests expect.
     */
    private List<Entry> crew() {
        return PlayerMassTracker.entriesFor(server.ship.getUniqueId());
    }

    @Test
    void load_registersServerConfigAndMassDeltaButNoScreenOnServer() {
        ModContainer mod = ModLoader.load(Dist.DEDICATED_SERVER);
        // A dedicated server gets exactly one config: the SERVER type bound to WeightConfig.SPEC
        // in weight-server.toml. The mass_delta data component is reachable in the registry under
        // weight:mass_delta.
        assertEquals(List.of(new ModConfig(ModConfig.Type.SERVER, WeightConfig.SPEC, "weight-server.toml")), mod.getConfigs());
        assertSame(WeightComponents.MASS_DELTA.get(),
                BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.fromNamespaceAndPath("weight", "mass_delta")));
        // Unlike the client load in ClientConfigScreenTest, no config screen factory is registered
        // here.
        assertTrue(mod.getCustomExtension(IConfigScreenFactory.class).isEmpty());
    }

    @Test
    void overrideFiles_areWrittenOnceAndReadAtStart() throws Exception {
        // Starting the server has already created both files with their explanatory text. The test
        // then replaces the item file and restarts, to check that an existing file is left as
        // written and that its value, 0.5 for an iron ingot, is loaded at start.
        Path items = gameDir.resolve("config/weight/item_weights.json");
        assertTrue(Files.readString(items).contains("exact item weights"));
        assertTrue(Files.readString(gameDir.resolve("config/weight/entity_weights.json")).contains("exact entity masses"));
        Files.writeString(items, "{\"minecraft:iron_ingot\": 0.5}");
        restart();
        assertEquals("{\"minecraft:iron_ingot\": 0.5}", Files.readString(items));
        assertEquals(0.5, ItemWeightOverrides.lookup(new ItemStack(Items.IRON_INGOT)));
    }

    @Test
    void reload_rereadsBothFilesAndAnswersCountsAndFolder() throws Exception {
        // With two entity keys, a type and a tag, and the untouched item file, the reply counts 0
        // item and 2 entity values and then names the config folder.
        Files.writeString(gameDir.resolve("config/weight/entity_weights.json"), "{\"minecraft:pig\": 3, \"#minecraft:x\": 1}");
        assertEquals(List.of("[weight] rechargé: 0 valeur(s) item, 2 valeur(s) entité",
                gameDir.resolve("config/weight").toString()), server.runCommand("weight reload"));
        // A source at permission level 1 fails the command's requirement, which the dispatcher
        // reports as an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> server.commands.execute("weight reload",
                new CommandSourceStack(1, server.overworld, server, message -> {})));
    }

    @Test
    void players_onTheDeckArePublishedAndWakeTheShip() {
        // Ten ticks reach the first publication. The player is published at its plot position
        // raised by 0.9, half its body height, with a mass of 0.75, and publishing wakes the ship.
        server.tick(10);
        Vec3 plot = server.player.sable$getPlotPosition();
        assertTrue(crew().contains(new Entry(new Vector3d(plot.x, plot.y + 0.9, plot.z), 0.75)), crew()::toString);
        assertFalse(server.ship.getLastNetworkedStopped());
    }

    @Test
    void mobs_onTheDeckWeighByHitboxVolume() {
        server.tick(10);
        // The pig's world position is mapped into plot space through the inverse of the ship's
        // pose, then raised by half its 0.9 hitbox height.
        Vec3 plot = server.ship.logicalPose().transformPositionInverse(server.pig.position());
        assertTrue(crew().contains(new Entry(new Vector3d(plot.x, plot.y + 0.9F * 0.5, plot.z), PIG_MASS)), crew()::toString);
    }

    @Test
    void jumps_pushTheShipDownWhereThePlayerTookOff() {
        server.tick(1);
        // Turning jump debug on makes each takeoff send a message to the player; ServerTestBase
        // turns it off again after each test.
        assertEquals(List.of("[weight] debug sauts: ON"), server.runCommand("weight jumps"));
        // The message reports dy=0.420, so leaving the ground at 65.42 counts as a takeoff from
        // 65. The single impulse sits at the player's plot position and pushes down by 0.75 × 0.42
        // × 20 × 4 = 25.2.
        server.player.setPos(0.5, 65.42, 0.5);
        server.player.setOnGround(false);
        server.tick(1);
        List<RigidBodyHandle.Impulse> impulses = RigidBodyHandle.of(server.ship).impulses;
        assertEquals(1, impulses.size());
        Vec3 plot = server.player.sable$getPlotPosition();
        assertEquals(new Vector3d(plot.x, plot.y, plot.z), impulses.get(0).point());
        assertEquals(-0.75 * 0.42 * 20 * 4, impulses.get(0).impulse().y(), 1e-9);
        assertTrue(server.player.received.get(0).startsWith("[saut] décollage dy=0.420"), server.player.received::toString);
    }

    @Test
    void containersAndTanks_aboardArePublished() {
        // Both switches are turned on so that two cargo entries are published: 112 items at
        // 0.00025 × 1.4 give 0.0392, and 4 × 0.1 adds 0.4, for 0.4392 in all.
        WeightConfig.CONTAINER_WEIGHT_ENABLED.set(true);
        WeightConfig.TANK_WEIGHT_ENABLED.set(true);
        server.tick(10);
        List<Entry> cargo = ContainerMassTracker.entriesFor(server.ship.getUniqueId());
        assertEquals(2, cargo.size());
        assertEquals((64 + 32 + 16) * 0.00025 * 1.4 + 4 * 0.1, cargo.stream().mapToDouble(Entry::mass).sum(), 1e-9);
    }

    @Test
    void shipMass_includesThePublishedCrewOnTheNextPhysicsTick() {
        // The crew is published at tick 10 and folded into the ship's mass on the following
        // physics tick, hence 11 ticks. That gives 9 + 0.75 + about 0.844 for the pig, about
        // 10.594, both in the mass tracker and in the mass uploaded to the body.
        server.tick(11);
        assertEquals(9 + 0.75 + PIG_MASS, server.ship.getMassTracker().getMass(), 1e-9);
        assertEquals(9 + 0.75 + PIG_MASS, RigidBodyHandle.of(server.ship).mass, 1e-9);
    }

    @Test
    void debug_describesPublicationsPlayersAndShips() {
        server.tick(11);
        // The reply holds the publication counts, a line ending with the custom value counts, then
        // one line per player and one per ship. 10.59 is 9 + 0.75 + 0.844, and +vivants=1.59 (2)
        // is the player plus the pig.
        List<String> answer = server.runCommand("weight debug");
        String ship = server.ship.getUniqueId().toString().substring(0, 8);
        assertEquals("[weight] publications: vivants 1, conteneurs 0 (max 1 par 10 ticks chacune)", answer.get(0));
        assertTrue(answer.get(1).endsWith("valeurs perso: 0 item / 0 entité"), answer::toString);
        assertEquals("Alex : vaisseau " + ship + " via stick posPlot=(1048640.5, 65.0, 1048640.5) masse=0.75 (dont sac 0.00)",
                answer.get(2));
        assertEquals(ship + " : masse=10.59 CoM=(1048640.4, 64.7, 1048640.5) +vivants=1.59 (2) [actif]", answer.get(3));

        List<String> noShips = new ArrayList<>();
        // A level holding no ship makes the last message the red-coded error, collected through
        // the source's message callback.
        server.commands.execute("weight debug", new CommandSourceStack(2, new ServerLevel(), server,
                message -> noShips.add(message.getString())));
        assertEquals("§cPas de container Sable dans ce monde", noShips.get(noShips.size() - 1));

        // With the mechanic off, the reply opens with the disabled notice instead.
        WeightConfig.ENABLED.set(false);
        assertTrue(server.runCommand("weight debug").get(0).startsWith("[weight] mécanique désactivée"));
    }

    @Test
    void switches_disabledClearThePublishedWeightAndWakeTheShip() {
        WeightConfig.CONTAINER_WEIGHT_ENABLED.set(true);
        server.tick(10);
        // The ship is put to sleep first, so getLastNetworkedStopped being false afterwards shows
        // that clearing the published weight woke it.
        RigidBodyHandle.of(server.ship).asleep = true;
        WeightConfig.ENABLED.set(false);
        server.tick(1);
        assertNull(crew());
        assertNull(ContainerMassTracker.entriesFor(server.ship.getUniqueId()));
        assertFalse(server.ship.getLastNetworkedStopped());
        // One more tick brings the ship back to the mass of its blocks alone, 9.0.
        server.tick(1);
        assertEquals(9.0, server.ship.getMassTracker().getMass());
    }

    @Test
    void tagsUpdated_dropsCachedTiersSoRetaggedItemsWeighAnew() {
        WeightConfig.CONTAINER_WEIGHT_ENABLED.set(true);
        // Tier multipliers are cached per item, so adding the heavy tag changes nothing until
        // reloadTags. After that the 64 cobblestone weigh three times as much, adding 64 × 0.00025
        // × 2 × 1.4 = 0.0448.
        server.tick(10);
        double before = ContainerMassTracker.entriesFor(server.ship.getUniqueId()).get(0).mass();
        TagKey<Item> heavy = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("weight", "heavy_item"));
        Items.COBBLESTONE.tags.add(heavy);
        try {
            server.tick(10);
            assertEquals(before, ContainerMassTracker.entriesFor(server.ship.getUniqueId()).get(0).mass());
            server.reloadTags();
            server.tick(10);
            assertEquals(before + 64 * 0.00025 * 2 * 1.4,
                    ContainerMassTracker.entriesFor(server.ship.getUniqueId()).get(0).mass(), 1e-9);
        } finally {
            // Items are shared statics, so the tag is removed even when an assertion fails.
            Items.COBBLESTONE.tags.remove(heavy);
        }
    }

    @Test
    void serverStopped_clearsTrackerStateBeforeTheNextWorld() {
        WeightConfig.CONTAINER_WEIGHT_ENABLED.set(true);
        server.tick(10);
        // Stopping must reset both trackers' entries and publish counters, so the next world
        // starts from zero.
        server.stop();
        assertNull(crew());
        assertNull(ContainerMassTracker.entriesFor(server.ship.getUniqueId()));
        assertEquals(0, PlayerMassTracker.getPublishCount());
        assertEquals(0, ContainerMassTracker.getPublishCount());
    }

    @Test
    void extraMassSources_addToEveryPlayersMass() {
        // The source adds 1.5 to the player's 0.75, so one crew entry weighs 2.25.
        PlayerMassTracker.registerExtraMassSource(player -> extraMass);
        extraMass = 1.5;
        try {
            server.tick(10);
            assertTrue(crew().stream().anyMatch(e -> e.mass() == 2.25), crew()::toString);
        } finally {
            extraMass = 0;
        }
    }
}
