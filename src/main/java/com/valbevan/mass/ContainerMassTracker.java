package com.valbevan.mass;

import com.valbevan.WeightConfig;
import com.valbevan.WeightTags;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans each sub-level's loaded containers on a slow, own-rate tick — counting the
 * items actually inside them — plus the fluid in any block in
 * {@link WeightTags#TANKS}, and publishes the result for {@link PlayerMassTracker}
 * to fold into each sub-level's mass. Blocks in
 * {@link WeightTags#IGNORED_CONTAINERS} are skipped. Disabling both
 * {@code containerWeightEnabled} and {@code tankWeightEnabled} stops the scan
 * entirely.
 *
 * <p>Item moves never touch block state, so the weight of what is inside a chest is
 * invisible to any cache keyed by block changes; a timed rescan picks it up instead.</p>
 */
public final class ContainerMassTracker {

    /**
     * Only used to report a tank whose fluid lookup throws.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("weight/containers");

    /** Server ticks between full recounts. */
    private static final int REFRESH_INTERVAL_TICKS = 10;

    /**
     * A failing tank is logged only once until the feature is switched off, so a
     * broken provider does not flood the log every scan.
     */
    private static boolean tankFailureReported = false;

    /** Immutable, replaced wholesale. */
    private static volatile Map<UUID, List<PlayerMassTracker.Entry>> published = Map.of();

    /**
     * Counts only ticks where the feature is on. A recount runs each time it reaches a multiple of
     * REFRESH_INTERVAL_TICKS (10, 20, 30, ...).
     */
    private static int tickCounter = 0;
    /**
     * Goes up only when a recount differs from what was published, so an unchanged value means the
     * published map is unchanged.
     */
    private static long publishCount = 0L;

    @Nullable
    public static List<PlayerMassTracker.Entry> entriesFor(final UUID subLevelId) {
        // Null means this sub-level carries no container or tank mass, because empty lists are
        // never published.
        return published.get(subLevelId);
    }

    public static long getPublishCount() {
        return publishCount;
    }

    public static void onServerTick(final MinecraftServer server) {
        final boolean anySourceOn = WeightConfig.CONTAINER_WEIGHT_ENABLED.get()
                || WeightConfig.TANK_WEIGHT_ENABLED.get();
        if (!WeightConfig.ENABLED.get() || !anySourceOn) {
            if (!published.isEmpty()) {
                // Stop contributing, and wake every sub-level that was carrying container mass.
                for (final UUID id : published.keySet()) {
                    SubLevels.wake(server, id);
                }
                published = Map.of();
            }
            // Resetting the flag here means a tank that still fails is logged again once the
            // feature is switched back on.
            tankFailureReported = false;
            return;
        }

        // The pre-increment makes the first recount happen on the tenth enabled tick, not the
        // first.
        if (++tickCounter % REFRESH_INTERVAL_TICKS != 0) {
            return;
        }

        final Map<UUID, List<PlayerMassTracker.Entry>> snapshot = new HashMap<>();
        // Keeps the live sub-level for each scanned id. Ids that appear only in the previous map
        // fall back to waking by id.
        final Map<UUID, ServerSubLevel> scanned = new HashMap<>();
        for (final ServerLevel level : server.getAllLevels()) {
            final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) {
                continue;
            }
            for (final ServerSubLevel sub : container.getAllSubLevels()) {
                if (sub == null || sub.isRemoved() || sub.getUniqueId() == null) {
                    continue;
                }
                final ServerLevelPlot plot = sub.getPlot();
                if (plot == null) {
                    continue;
                }
                // Recorded even when the scan finds nothing, so a sub-level whose containers were
                // just emptied can still be woken directly.
                scanned.put(sub.getUniqueId(), sub);
                final List<PlayerMassTracker.Entry> entries = scanPlot(plot);
                // Sub-levels with no mass are left out, so a missing key means zero.
                if (!entries.isEmpty()) {
                    snapshot.put(sub.getUniqueId(), List.copyOf(entries));
                }
            }
        }

        final Map<UUID, List<PlayerMassTracker.Entry>> previous = published;
        // An unchanged recount publishes nothing and wakes no sub-level.
        if (snapshot.equals(previous)) {
            return;
        }
        // Replacing the whole map means readers see either the old snapshot or the new one, never
        // a mix.
        published = Map.copyOf(snapshot);
        publishCount++;

        // The union of old and new ids covers sub-levels that gained, lost or changed mass.
        final Set<UUID> changed = new HashSet<>(previous.keySet());
        changed.addAll(published.keySet());
        for (final UUID id : changed) {
            // A missing id counts as an empty list, so gaining or losing all mass still registers
            // as a change.
            if (published.getOrDefault(id, List.of()).equals(previous.getOrDefault(id, List.of()))) {
                continue;
            }
            final ServerSubLevel sub = scanned.get(id);
            if (sub != null) {
                SubLevels.wake(sub);
            } else {
                SubLevels.wake(server, id);
            }
        }
    }

    private static List<PlayerMassTracker.Entry> scanPlot(final LevelPlot plot) {
        final boolean weighContainers = WeightConfig.CONTAINER_WEIGHT_ENABLED.get();
        final boolean weighTanks = WeightConfig.TANK_WEIGHT_ENABLED.get();
        final List<PlayerMassTracker.Entry> entries = new ArrayList<>();

        for (final PlotChunkHolder holder : plot.getLoadedChunks()) {
            final LevelChunk chunk = holder.getChunk();
            if (chunk == null) {
                continue;
            }
            for (final Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
                final BlockEntity blockEntity = entry.getValue();
                final BlockState state = blockEntity.getBlockState();

                // A block that is both a container and a tank gets both contributions added
                // together.
                double mass = 0.0;
                if (weighContainers && blockEntity instanceof Container container
                        && !state.is(WeightTags.IGNORED_CONTAINERS)) {
                    mass += ItemWeights.containerMass(container);
                }
                if (weighTanks && state.is(WeightTags.TANKS)) {
                    mass += tankMass(blockEntity, entry.getKey(), state);
                }
                // Empty containers and tanks add no entry.
                if (mass <= 0.0) {
                    continue;
                }

                final BlockPos pos = entry.getKey();
                // Mass sits at the block centre, e.g. pos (3, 64, -2) becomes (3.5, 64.5, -1.5).
                entries.add(new PlayerMassTracker.Entry(
                        new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5),
                        mass));
            }
        }
        return entries;
    }

    /**
     * Reads the fluid a block holds through the standard fluid capability and converts
     * it to mass, capped per block. A provider that fails is logged once and
     * contributes nothing rather than taking the tick down.
     */
    private static double tankMass(final BlockEntity blockEntity, final BlockPos pos, final BlockState state) {
        final Level level = blockEntity.getLevel();
        if (level == null) {
            return 0.0;
        }
        try {
            // Queried with a null side.
            final IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, state, blockEntity, null);
            if (handler == null) {
                return 0.0;
            }
            long milliBuckets = 0L;
            final int tanks = handler.getTanks();
            for (int i = 0; i < tanks; i++) {
                // Negative amounts are clamped so one tank cannot subtract mass. The long total
                // can hold many full tanks without overflow.
                milliBuckets += Math.max(0, handler.getFluidInTank(i).getAmount());
            }
            if (milliBuckets <= 0) {
                return 0.0;
            }
            // Example: 2500 mB at a bucket mass of 1.0 gives 2.5, then the per-block cap applies.
            final double mass = (milliBuckets / 1000.0) * WeightConfig.FLUID_BUCKET_MASS.get();
            return Math.min(mass, WeightConfig.TANK_MAX_MASS_PER_BLOCK.get());
        } catch (Exception e) {
            if (!tankFailureReported) {
                tankFailureReported = true;
                LOGGER.error(
                        "Tank at {} ({}) failed to report its fluid — its weight is ignored. "
                                + "Remove it from #weight:tanks if this repeats.",
                        pos, state.getBlock().getName().getString(), e);
            }
            return 0.0;
        }
    }

    /**
     * Does not wake sub-levels and leaves tankFailureReported unchanged.
     */
    public static void clearAll() {
        published = Map.of();
        tickCounter = 0;
        publishCount = 0L;
    }

    private ContainerMassTracker() {
    }
}
