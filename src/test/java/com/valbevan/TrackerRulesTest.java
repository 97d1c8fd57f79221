/*
 * Tests the tracker rules behind the published numbers: which ship a player is resolved to, when
 * publication happens and which ships it wakes, and how jumps and landings turn into impulses. It
 * also covers how tanks are weighed and what mass data reaches the physics body. Tests build extra
 * ships with newShip and place the player or blocks by hand, then tick the server and read the
 * trackers and the body back.
 */
package com.valbevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbevan.mass.ContainerMassTracker;
import com.valbevan.mass.PlayerMassTracker;
import com.valbevan.mass.PlayerMassTracker.Entry;
import com.valbevan.mass.PlayerMassTracker.Resolution;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;

import org.joml.Matrix3d;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Resolving players, publishing, jumps, tanks and the ship-mass mixin. */
class TrackerRulesTest extends ServerTestBase {

    @Test
    void resolve_distrustsAStaleAnchorAndScansOnlyFromTheGround() {
        // The player's plot position is set to a point on the other ship while the player stands
        // on the main one. The anchor is stale, so resolve falls back to a scan that finds the
        // main ship.
        ServerSubLevel other = server.newShip(20, 64, 0);
        server.player.sable$setPlotPosition(other.logicalPose().transformPositionInverse(new Vec3(20.5, 65, 0.5)));
        Resolution resolution = PlayerMassTracker.resolve(server.player);
        assertEquals(server.ship, resolution.subLevel());
        assertEquals("scan", resolution.source());

        // Off the ground no scan is made, so resolve gives null.
        server.player.setOnGround(false);
        assertNull(PlayerMassTracker.resolve(server.player));
    }

    @Test
    void publish_atMostEveryTenTicksOnChangeOnlyWakingShipsThatGainedOrLost() {
        ServerSubLevel other = server.newShip(20, 64, 0);
        ServerSubLevel untouched = server.newShip(-20, 64, 0);
        // Nine ticks publish nothing; the tenth publishes once, and ten more unchanged ticks leave
        // the count at 1.
        server.tick(9);
        assertNull(PlayerMassTracker.entriesFor(server.ship.getUniqueId()));
        server.tick(1);
        server.tick(10);
        assertEquals(1, PlayerMassTracker.getPublishCount());

        // Clearing the plot position makes the next resolve scan from the player's new spot on the
        // other ship. The changed entries trigger a second publication, which wakes both the
        // sleeping ship the player left and the one it joined, while the third ship stays stopped.
        RigidBodyHandle.of(server.ship).asleep = true;
        server.player.setPos(20.5, 65, 0.5);
        server.player.sable$setPlotPosition(null);
        server.tick(10);
        assertEquals(2, PlayerMassTracker.getPublishCount());
        assertFalse(server.ship.getLastNetworkedStopped());
        assertFalse(other.getLastNetworkedStopped());
        assertTrue(untouched.getLastNetworkedStopped());
    }

    @Test
    void jumps_needTheThresholdRespectTheCooldownAndCapTheLandingDrop() {
        // Each step sets the height and ground state for one tick. The 0.05 rise is below the jump
        // threshold, and the fall ends in a landing at 65 whose drop of at least 5 is capped to 4.
        // The 0.42 takeoff right after falls inside the cooldown, so only the landing impulse is
        // applied: 0.75 × 4 × 20 × 4 = 240 downward.
        double[][] steps = {{65, 1}, {65.05, 0}, {75, 0}, {70, 0}, {65, 1}, {65.42, 0}};
        for (double[] step : steps) {
            server.player.setPos(0.5, step[0], 0.5);
            server.player.setOnGround(step[1] == 1);
            server.tick(1);
        }
        List<RigidBodyHandle.Impulse> impulses = RigidBodyHandle.of(server.ship).impulses;
        assertEquals(1, impulses.size());
        assertEquals(-0.75 * 4 * 20 * 4, impulses.get(0).impulse().y(), 1e-9);
    }

    @Test
    void tanks_capEachBlockAndAFailingTankIsLoggedOnceAndWeighsNothing() {
        WeightConfig.TANK_WEIGHT_ENABLED.set(true);
        // This much fluid would weigh more than the per-block cap, so the tank's entry is held at
        // 20.0.
        server.tank.fluid = new FluidStack(400_000);
        Block broken = new Block("Broken Tank");
        broken.tags.add(TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("weight", "tanks")));
        // The broken block's fluid handler always throws. It must be logged once over the two
        // publications and add no entry, leaving only the real tank.
        Capabilities.FluidHandler.BLOCK.registerBlock((level, pos, state, blockEntity, side) -> {
            throw new IllegalStateException("broken");
        }, broken);
        BlockPos above = server.ship.getPlot().getCenterBlock().offset(0, 1, 0);
        server.ship.getPlot().setBlockEntity(new BlockEntity(above, broken.defaultBlockState()));

        // System.err is captured for the 20 ticks and restored in finally, so a failed tick does
        // not leave it redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            server.tick(20);
        } finally {
            System.setErr(err);
        }
        List<Entry> cargo = ContainerMassTracker.entriesFor(server.ship.getUniqueId());
        assertEquals(1, cargo.size());
        assertEquals(20.0, cargo.get(0).mass());
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the message was logged.
        assertEquals(1, log.toString().split("failed to report its fluid", -1).length - 1, log::toString);
    }

    @Test
    void mixin_movesCentreAndInertiaToTheBlocksPlusEachPublishedPoint() {
        server.tick(11);
        // The expected mass data is rebuilt from the published crew plus the nine deck blocks of
        // mass 1.0 at their centres, a 3 × 3 layer around the plot's centre block.
        List<Entry> points = new ArrayList<>(PlayerMassTracker.entriesFor(server.ship.getUniqueId()));
        BlockPos center = server.ship.getPlot().getCenterBlock();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                points.add(new Entry(new Vector3d(center.getX() + dx + 0.5, center.getY() + 0.5, center.getZ() + dz + 0.5), 1.0));
            }
        }
        double mass = points.stream().mapToDouble(Entry::mass).sum();
        Vector3d com = new Vector3d();
        // The centre of mass is the mass-weighted mean of the points.
        points.forEach(p -> com.fma(p.mass() / mass, p.plotPos()));
        Matrix3d inertia = new Matrix3d().zero();
        for (Entry p : points) {
            Vector3d r = new Vector3d(p.plotPos()).sub(com);
            // Each point adds m(|r|²I − r rᵀ) about that centre. r rᵀ is symmetric, so the
            // column-major order of the Matrix3d constructor makes no difference.
            inertia.add(new Matrix3d().scaling(r.lengthSquared()).sub(new Matrix3d(r.x * r.x, r.x * r.y, r.x * r.z,
                    r.y * r.x, r.y * r.y, r.y * r.z, r.z * r.x, r.z * r.y, r.z * r.z)).scale(p.mass()));
        }

        RigidBodyHandle body = RigidBodyHandle.of(server.ship);
        assertEquals(1.0 / mass, body.inverseMass, 1e-12);
        assertTrue(body.centerOfMass.equals(com, 1e-9), body.centerOfMass::toString);
        assertTrue(body.inertiaTensor.equals(inertia, 1e-6), body.inertiaTensor::toString);
        // invert() changes inertia in place, so it comes after the inertia check.
        assertTrue(body.inverseInertiaTensor.equals(inertia.invert(), 1e-6), body.inverseInertiaTensor::toString);
    }
}
