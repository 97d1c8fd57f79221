package com.valbevan.mass;

import com.valbevan.WeightComponents;
import com.valbevan.WeightConfig;
import com.valbevan.WeightTags;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels.EntityStickExtension;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Tracks the mass of players and mobs standing on Sable sub-levels. Every tick it
 * resolves, for each body, the sub-level it stands on and its <em>plot-space</em>
 * position, applies jump/landing impulses, and publishes a snapshot of those
 * (plotPos → mass) points per sub-level when they change.
 *
 * <p>Published snapshots are plain values only (plot position as a {@link Vector3d},
 * mass) so they are immutable and safe to read from any thread.
 */
public final class PlayerMassTracker {

    // Timing
    /** Publish on change only, at most once per this many ticks; wake the ship on change. */
    private static final int REFRESH_INTERVAL_TICKS = 10;

    // Bounds (squared block distances)
    /** Verify a controller-stick anchor by world distance, no farther than this from the player. */
    private static final double STALE_ANCHOR_DIST_SQ = 5.0 * 5.0;
    /** Only scan ship bounds within this distance of the player. */
    private static final double SCAN_MAX_DIST_SQ = 128.0 * 128.0;

    // Jump interaction: an entity with mass applies a downward impulse when it takes
    // off / lands, in proportion to its mass.
    private static final double JUMP_DV_THRESHOLD = 0.08;
    /**
     * Turns a per-tick height change into a per-second speed for the impulse, e.g. dy 0.42 × 20 =
     * 8.4 blocks per second.
     */
    private static final double TICKS_PER_SECOND = 20.0;
    // Cap on a single jump's measured dy, so a long fall onto a ship does not produce
    // a huge one-off impulse.
    private static final double JUMP_DV_MAX = 4.0;
    // Ticks to wait after an impulse before another can fire, so a multi-tick landing
    // can't re-trigger and compound.
    private static final int JUMP_COOLDOWN_TICKS = 6;

    /** ≈ a 0.6×0.6×1.8 human, the size the player-weight reference mass is normalized against. */
    private static final double PLAYER_VOLUME = 0.648;
    // Margins around a ship's bounds when querying for mobs on it.
    private static final double MOB_QUERY_XZ = 2.0;
    /**
     * The upward margin is larger than the sideways one so that mobs standing on a ship's top
     * deck, above the bounds' maxY, still fall inside the query box.
     */
    private static final double MOB_QUERY_UP = 8.0;

    /** Armour slots whose worn items count toward mass. */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Extra “effective mass” layers for {@link #effectiveMass(ServerPlayer)}. Each
     * {@link ToDoubleFunction} returns a delta applied before the total is floored at 0;
     * values are additive.
     */
    private static final List<ToDoubleFunction<ServerPlayer>> EXTRA_MASS_SOURCES =
            new CopyOnWriteArrayList<>();

    /** Register another mass contributor; thread-safe. */
    public static void registerExtraMassSource(ToDoubleFunction<ServerPlayer> source) {
        // The copy-on-write list lets a source be registered while effectiveMass is iterating,
        // without a ConcurrentModificationException; a loop already running does not see the new
        // source.
        EXTRA_MASS_SOURCES.add(source);
    }

    /** When on, jump/landing events are reported to the player involved. */
    public static volatile boolean jumpDebug = false;

    /** A body's weight point on a ship, in the plot's local block space. */
    public record Entry(Vector3dc plotPos, double mass) {}

    /** A player resolved onto a ship: which sub-level and their plot-local position. */
    public record Resolution(SubLevel subLevel, Vec3 plotPos, String source) {}

    /** Last-tick attachment for one body — payload of the change-detection diff. */
    private record StickState(UUID subLevelId, BlockPos cell, double mass) {}

    /** Last-tick jump state for one entity, used to detect takeoff/landing edges. */
    private record JumpState(boolean onGround, double lastY, double lastDy,
                             @Nullable UUID shipId, @Nullable Vec3 plotPos, int lastImpulseTick) {}

    /** A mob's mass and the ship it stands on, if any. */
    private record MobContext(LivingEntity mob, double mass,
                               @Nullable UUID shipId, @Nullable Vec3 plotPos) {}

    /** Snapshot of published weight points per sub-level. Safe to read from any thread. */
    private static volatile Map<UUID, List<Entry>> published = Map.of();

    // Server-thread only.
    private static Map<UUID, StickState> lastStates = Map.of();
    private static Map<UUID, JumpState> jumpStates = Map.of();
    private static boolean dirty = false;
    private static int tickCounter = 0;

    /** Diagnostic counter of real snapshot publishes (server-thread only). */
    private static long publishCount = 0;

    /** Current published weight points for a ship, or {@code null} if it carries none. */
    @Nullable
    public static List<Entry> entriesFor(UUID subLevelId) {
        return published.get(subLevelId);
    }

    public static long getPublishCount() {
        return publishCount;
    }

    /**
     * A player's effective mass: the configured base, scaled per equipped armour item by
     * the light/heavy gear tags, plus each item's mass-delta component and derived armour
     * weight (when gear weight is enabled), plus registered
     * {@link #registerExtraMassSource extra sources}, plus their carried inventory (when
     * inventory weight is enabled). The result is floored at {@code 0}.
     */
    public static double effectiveMass(ServerPlayer player) {
        // Gear multipliers compound on the base, and deltas are added after all scaling, so deltas
        // are never multiplied. Example: base 70 with two heavy items at ×1.5 gives 70 × 1.5 × 1.5
        // = 157.5 before deltas.
        double mass = WeightConfig.PLAYER_MASS.get();
        double delta = 0;

        // Per-item armour weight.
        if (WeightConfig.GEAR_WEIGHT_ENABLED.get()) {
            for (EquipmentSlot slot : ARMOR_SLOTS) {
                ItemStack stack = player.getItemBySlot(slot);
                if (stack.isEmpty()) continue;
                if (stack.is(WeightTags.LIGHT_GEAR)) mass *= WeightConfig.LIGHT_GEAR_MASS_MULTIPLIER.get();
                if (stack.is(WeightTags.HEAVY_GEAR)) mass *= WeightConfig.HEAVY_GEAR_MASS_MULTIPLIER.get();
                Double stackDelta = stack.get(WeightComponents.MASS_DELTA.get());
                if (stackDelta != null) delta += stackDelta;
                // Then the item's derived armour weight.
                delta += ItemWeights.wornArmorMass(stack, slot);
            }
        }

        for (ToDoubleFunction<ServerPlayer> source : EXTRA_MASS_SOURCES)
            delta += source.applyAsDouble(player);

        // Negative deltas can cancel the base and inventory mass, but the total never goes below
        // 0.
        return Math.max(0, mass + delta + inventoryMass(player));
    }

    /**
     * The mass a player's carried stacks add: main inventory plus offhand, or {@code 0}
     * when inventory weight is disabled.
     */
    public static double inventoryMass(ServerPlayer player) {
        if (!WeightConfig.INVENTORY_WEIGHT_ENABLED.get()) return 0;
        Inventory inventory = player.getInventory();
        double total = 0;
        // Only the main items and the offhand are summed here; worn armour is counted through the
        // gear-weight path above.
        for (ItemStack stack : inventory.items) total += ItemWeights.stackWeight(stack);
        for (ItemStack stack : inventory.offhand) total += ItemWeights.stackWeight(stack);
        return total;
    }

    /**
     * Mass for a creature carried by the floor. Pinned entities use their configured
     * value; all others scale with hitbox volume from the player reference point. Worn
     * armour and its mass deltas are added when mob equipment weight is enabled, and the
     * result is capped at the configured maximum. A non-positive mass scale disables mob weight entirely.
     */
    public static double entityMass(LivingEntity entity) {
        double scale = WeightConfig.ENTITY_MASS_SCALE.get();
        // This returns before the pinned lookup, so a non-positive scale zeroes pinned mobs too.
        if (scale <= 0) return 0;

        Double pinned = EntityWeightOverrides.lookup(entity);
        double mass;
        if (pinned != null) {
            mass = pinned;
        } else {
            double width = entity.getBbWidth();
            // Hitbox volume relative to a player. A 0.6 × 0.6 × 1.8 mob gives 0.648 / 0.648 = 1,
            // so it gets PLAYER_MASS × scale. A 1.4-wide, 1.4-tall mob gives 2.744 / 0.648 ≈ 4.23
            // times that.
            double volume = width * width * entity.getBbHeight();
            mass = WeightConfig.PLAYER_MASS.get() * (volume / PLAYER_VOLUME) * scale;
        }
        if (WeightConfig.MOB_EQUIPMENT_WEIGHT_ENABLED.get()) {
            for (EquipmentSlot slot : ARMOR_SLOTS) {
                ItemStack stack = entity.getItemBySlot(slot);
                // As on a player, a piece's mass delta is added beside its armour weight.
                Double stackDelta = stack.get(WeightComponents.MASS_DELTA.get());
                if (stackDelta != null) mass += stackDelta;
                mass += ItemWeights.wornArmorMass(stack, slot);
            }
        }
        // The cap also applies to pinned values and to the added armour mass and deltas.
        return Math.min(mass, WeightConfig.ENTITY_MAX_MASS.get());
    }

    /** Server-tick entry point: resolve players, publish on change, wake ships that gain or lose weight. */
    public static void onServerTick(MinecraftServer server) {
        // With coupling off, ships that had published points are woken so they react to the weight
        // leaving. The state maps are only reassigned when something is still held, so later
        // disabled ticks do almost nothing.
        if (!WeightConfig.ENABLED.get()) {
            // Coupling off: wake every ship that carried weight, then clear all state.
            dirty = false;
            if (!published.isEmpty() || !lastStates.isEmpty() || !jumpStates.isEmpty()) {
                for (UUID id : published.keySet()) SubLevels.wake(server, id);
                published = Map.of();
                lastStates = Map.of();
                jumpStates = Map.of();
            }
            return;
        }
        // The counter only advances while coupling is on, which both the publish interval and the
        // jump cooldown rely on.
        tickCounter++;
        Map<UUID, StickState> states = new HashMap<>();
        Map<UUID, JumpState> newJumpStates = new HashMap<>();
        Map<UUID, List<Entry>> entries = new HashMap<>();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Skipped players get no new jump state, so their entry drops out when jumpStates is
            // replaced below.
            if (player.isSpectator() || player.isCreative() || !player.isAlive()) continue;
            double mass = effectiveMass(player);
            Resolution res = resolve(player);
            UUID shipNow = res == null ? null : res.subLevel().getUniqueId();
            Vec3 plotNow = res == null ? null : res.plotPos();

            // Jump state is tracked even when the player is off any ship, so a takeoff on the next
            // tick can still use this tick's ship and position.
            tickJumpState(server, player, mass, shipNow, plotNow, newJumpStates);

            if (res != null) {
                // Place the loading point at mid-body of a 1.8-tall player.
                contribute(states, entries, player.getUUID(), shipNow, plotNow, mass, 0.9);
            }
        }

        // Mob pass: living non-player entities near each ship's bounds. Players are
        // excluded — the pass above already owns them. A mob keeps the first ship it
        // is found standing on.
        Map<UUID, MobContext> mobContexts = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) continue;
            for (ServerSubLevel sub : container.getAllSubLevels()) {
                if (sub == null || sub.isRemoved() || sub.getUniqueId() == null) continue;
                BoundingBox3dc bounds = sub.boundingBox();
                if (bounds == null) continue;
                AABB queryBox = new AABB(
                        bounds.minX() - MOB_QUERY_XZ, bounds.minY() - MOB_QUERY_XZ,
                        bounds.minZ() - MOB_QUERY_XZ,
                        bounds.maxX() + MOB_QUERY_XZ, bounds.maxY() + MOB_QUERY_UP,
                        bounds.maxZ() + MOB_QUERY_XZ);
                for (LivingEntity mob : level.getEntitiesOfClass(LivingEntity.class, queryBox,
                        e -> !(e instanceof Player) && e.isAlive())) {
                    MobContext existing = mobContexts.get(mob.getUUID());
                    // Only a ship resolution is final. A mob first seen near a ship it was not
                    // standing on can still be upgraded by a later ship.
                    if (existing != null && existing.shipId() != null) continue;
                    double mass = entityMass(mob);
                    // Massless mobs get no context at all, so they also have no jump state.
                    if (mass <= 0) continue;
                    Vec3 local = sub.logicalPose().transformPositionInverse(mob.position());
                    if (standsOnShip(sub, local))
                        mobContexts.put(mob.getUUID(), new MobContext(mob, mass, sub.getUniqueId(), local));
                    else if (existing == null)
                        // Still track so jump momentum (below) works even without a ship.
                        mobContexts.put(mob.getUUID(), new MobContext(mob, mass, null, null));
                }
            }
        }

        for (MobContext ctx : mobContexts.values()) {
            tickJumpState(server, ctx.mob(), ctx.mass(), ctx.shipId(), ctx.plotPos(), newJumpStates);
            if (ctx.shipId() != null) {
                // Loading point at half the mob's height.
                contribute(states, entries, ctx.mob().getUUID(), ctx.shipId(), ctx.plotPos(),
                        ctx.mass(), ctx.mob().getBbHeight() * 0.5);
            }
        }
        // Replacing the map drops every entity not seen this tick; if it reappears, it starts
        // again with no previous state and a dy of 0.
        jumpStates = newJumpStates;

        // StickState compares only ship, block cell and mass. Moving inside the same cell does not
        // set dirty, but a publish always uses this tick's exact positions.
        if (!states.equals(lastStates)) {
            dirty = true;
            lastStates = states;
        }
        // Bound cost: republish at most every N ticks.
        if (dirty && tickCounter % REFRESH_INTERVAL_TICKS == 0) {
            Map<UUID, List<Entry>> snapshot = new HashMap<>();
            // Every list and the map are copied into unmodifiable collections before the single
            // volatile write, so readers never see a map that is still being built.
            entries.forEach((subLevelId, list) -> snapshot.put(subLevelId, List.copyOf(list)));
            Map<UUID, List<Entry>> previous = published;
            published = Map.copyOf(snapshot);
            publishCount++;
            dirty = false;

            // Wake every ship whose weight points changed: those that just LOST weight
            // and those that just GAINED it (a player now standing on a sleeping hull
            // must wake it). Both sides are checked so only unchanged ships are skipped.
            Set<UUID> changed = new HashSet<>();
            // Both directions are checked because a ship present in only one map is still a
            // change; getOrDefault turns its missing side into an empty list.
            for (UUID id : previous.keySet())
                if (!published.getOrDefault(id, List.of()).equals(previous.get(id))) changed.add(id);
            for (UUID id : published.keySet())
                if (!previous.getOrDefault(id, List.of()).equals(published.get(id))) changed.add(id);
            for (UUID id : changed) SubLevels.wake(server, id);
        }
    }

    /** Record one body's footprint and, when it carries mass, its loading point. */
    private static void contribute(Map<UUID, StickState> states, Map<UUID, List<Entry>> entries,
                                   UUID entityId, UUID shipId, Vec3 plotPos, double mass,
                                   double bodyCenterOffset) {
        // The footprint is recorded even at mass 0, so a massless body leaving a ship still
        // changes the diff.
        states.put(entityId, new StickState(shipId, BlockPos.containing(plotPos), mass));
        if (mass > 0)
            entries.computeIfAbsent(shipId, k -> new ArrayList<>())
                    .add(new Entry(new Vector3d(plotPos.x, plotPos.y + bodyCenterOffset, plotPos.z), mass));
    }

    /**
     * Detect takeoff / landing edges and apply a downward impulse proportional to the
     * entity's mass. Takeoff fires at the edge tick (after Minecraft applies the upward jump
     * vector), landing fires when {@code onGround()} flips back to true.
     *
     * <p>The impulse is applied to the body that had the entity at the previous tick (or the
     * resolved ship at landing time). Edges are suppressed until {@link #JUMP_COOLDOWN_TICKS}
     * have passed since the last impulse, so a multi-tick airborne arc cannot re-trigger.
     */
    private static void tickJumpState(MinecraftServer server, LivingEntity entity, double mass,
                                      @Nullable UUID shipNow, @Nullable Vec3 plotNow,
                                      Map<UUID, JumpState> newJumpStates) {
        boolean onGroundNow = entity.onGround();
        double yNow = entity.getY();
        JumpState prev = jumpStates.get(entity.getUUID());
        // On the first sighting there is no previous position, so dy is 0 and no edge can fire.
        double dy = prev == null ? 0 : yNow - prev.lastY();
        // Starting at minus the cooldown means the first impulse is allowed as soon as tickCounter
        // is 0 or more.
        int lastImpulseTick = prev == null ? -JUMP_COOLDOWN_TICKS : prev.lastImpulseTick();

        if (prev != null && mass > 0 && tickCounter - lastImpulseTick >= JUMP_COOLDOWN_TICKS) {
            // On takeoff the entity has already left, so the previous tick's ship and point
            // receive the push.
            if (prev.onGround() && !onGroundNow && dy > JUMP_DV_THRESHOLD) {
                // Takeoff at this tick: push the ship down where the entity left it.
                if (prev.shipId() != null && prev.plotPos() != null) {
                    if (applyDownwardImpulse(server, prev.shipId(), prev.plotPos(), mass, dy)) {
                        lastImpulseTick = tickCounter;
                        jumpDebugMsg(entity, String.format(
                                "§a[saut] décollage dy=%.3f vaisseau=%s impulsion appliquée",
                                dy, prev.shipId().toString().substring(0, 8)));
                    } else jumpDebugMsg(entity, "§c[saut] décollage détecté mais vaisseau introuvable/retiré");
                } else jumpDebugMsg(entity,
                        String.format("§7[saut] décollage dy=%.3f mais pas de vaisseau au tick précédent", dy));
            } else if (!prev.onGround() && onGroundNow && prev.lastDy() < -JUMP_DV_THRESHOLD) {
                // Landing at this tick: apply the downward momentum the entity was carrying.
                if (shipNow != null && plotNow != null) {
                    // The cap inside applyDownwardImpulse limits this value, so a long fall adds
                    // at most JUMP_DV_MAX worth of impulse.
                    if (applyDownwardImpulse(server, shipNow, plotNow, mass, -prev.lastDy())) {
                        lastImpulseTick = tickCounter;
                        jumpDebugMsg(entity, String.format(
                                "§a[saut] atterrissage dy=%.3f vaisseau=%s impulsion appliquée",
                                prev.lastDy(), shipNow.toString().substring(0, 8)));
                    } else jumpDebugMsg(entity, "§c[saut] atterrissage détecté mais vaisseau introuvable/retiré");
                } else jumpDebugMsg(entity,
                        String.format("§7[saut] atterrissage dy=%.3f mais pas résolu sur un vaisseau", prev.lastDy()));
            }
        }

        // lastImpulseTick is carried forward even when no edge fired, so the cooldown keeps
        // counting from the last real impulse.
        newJumpStates.put(entity.getUUID(),
                new JumpState(onGroundNow, yNow, dy, shipNow, plotNow, lastImpulseTick));
    }

    /**
     * Apply {@code mass × min(dv, JUMP_DV_MAX) × TICKS_PER_SECOND × JUMP_IMPULSE_MULTIPLIER}
     * as a downward impulse on the given body at the given plot-local point.
     *
     * <p>The impulse points down along the world axis and is rotated into the ship frame
     * with {@code logicalPose().orientation().transformInverse(...)}, so a tilted ship is
     * still pushed straight down.
     */
    private static boolean applyDownwardImpulse(MinecraftServer server, UUID shipId,
                                                Vec3 plotPos, double mass, double dv) {
        ServerSubLevel sub = SubLevels.find(server, shipId);
        if (sub == null) return false;
        try {
            double cappedDv = Math.min(dv, JUMP_DV_MAX);
            // Example: mass 70, dv 0.42 → 70 × 0.42 × 20 = 588 × multiplier. At the dv cap of 4
            // the same mass gives 5600 × multiplier.
            double strength = mass * cappedDv * TICKS_PER_SECOND * WeightConfig.JUMP_IMPULSE_MULTIPLIER.get();
            Vector3d impulse = new Vector3d(0, -strength, 0);
            // Rotates the world-space downward vector into the ship's local frame.
            sub.logicalPose().orientation().transformInverse(impulse);
            // Wake the body first so the impulse isn't applied to a sleeping body.
            SubLevels.wake(sub);
            Vector3d point = new Vector3d(plotPos.x, plotPos.y, plotPos.z);
            RigidBodyHandle.of(sub).applyImpulseAtPoint(point, impulse);
            return true;
        } catch (Exception ignored) {
            // A failure reports false, so the caller does not start the cooldown.
            return false; // never let a failure here break the tick loop
        }
    }

    private static void jumpDebugMsg(LivingEntity entity, String message) {
        // Only players can receive these messages; mobs pass through silently.
        if (jumpDebug && entity instanceof ServerPlayer player)
            player.displayClientMessage(Component.literal(message), false);
    }

    /**
     * Resolve the sub-level a player is standing on, and where, in plot space. Returns
     * {@code null} when they are not on a ship.
     *
     * <p>Runs every tick for every player, so the fast path comes first:
     * <ol>
     *   <li>the {@code EntityStickExtension} controller-stick anchor is consulted only
     *       when present — its world position must still be within
     *       {@link #STALE_ANCHOR_DIST_SQ} of the actual player and ground under the feet
     *       (so a lingering stale anchor is not trusted);</li>
     *   <li>the scan runs only while the player is {@code onGround()}, and even then only
     *       consults ships whose center is near the player ({@link #SCAN_MAX_DIST_SQ}).</li>
     * </ol>
     */
    @Nullable
    public static Resolution resolve(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return null;

        // Fast path: the controller-stick anchor, verified against the real position.
        var anchor = ((EntityStickExtension) player).sable$getPlotPosition();
        if (anchor != null) {
            BlockPos cell = BlockPos.containing(anchor);
            // The bounds check comes before getPlot so that an anchor outside the plot area is
            // never looked up.
            if (container.inBounds(cell)) {
                LevelPlot plot = container.getPlot(new ChunkPos(cell));
                if (plot != null) {
                    SubLevel sub = plot.getSubLevel();
                    if (sub != null && !sub.isRemoved() && sub.getUniqueId() != null) {
                        Vec3 anchorWorld = sub.logicalPose().transformPosition(anchor);
                        // The anchor is trusted only if its world position is within 5 blocks of
                        // the player and there is actually a block under it.
                        if (anchorWorld.distanceToSqr(player.position()) <= STALE_ANCHOR_DIST_SQ
                                && standsOnShip(sub, anchor))
                            return new Resolution(sub, anchor, "stick");
                    }
                }
            }
        }

        // Scan: only from a grounded player, only ships the player is near.
        if (!player.onGround()) return null;
        for (ServerSubLevel sub : container.getAllSubLevels()) {
            if (sub == null || sub.isRemoved() || sub.getUniqueId() == null) continue;
            ServerLevelPlot plot = sub.getPlot();
            if (plot == null) continue;
            // Distance is measured from the plot's centre block, placed in the world, so large
            // ships far from their centre can be skipped even when the player is near their edge.
            Vec3 shipCenter = sub.logicalPose().transformPosition(
                    Vec3.atCenterOf(plot.getCenterBlock()));
            if (shipCenter.distanceToSqr(player.position()) > SCAN_MAX_DIST_SQ) continue;
            Vec3 local = sub.logicalPose().transformPositionInverse(player.position());
            if (standsOnShip(sub, local)) return new Resolution(sub, local, "scan");
        }
        return null;
    }

    /**
     * Whether a plot-space position is standing on this ship: inside (or just past) the
     * plot bounding box horizontally, within the plot's altitude range, with a plot block
     * present ~0.2 or ~1.2 blocks below the feet.
     */
    private static boolean standsOnShip(SubLevel sub, Vec3 local) {
        LevelPlot plot = sub.getPlot();
        if (plot == null) return false;
        BoundingBox3ic box = plot.getBoundingBox();
        if (box == null) return false;
        // The min side allows one block of slack. The max side allows two, because a block at maxX
        // reaches maxX + 1. On top, three allows standing above the highest block.
        if (local.x < box.minX() - 1 || local.x > box.maxX() + 2
                || local.z < box.minZ() - 1 || local.z > box.maxZ() + 2
                || local.y < box.minY() - 1 || local.y > box.maxY() + 3)
            return false;
        // Sampling 0.2 below the feet finds the block being stood on, e.g. y 65.0 → 64.8 → block
        // 64. The block below that also counts.
        BlockPos feet = BlockPos.containing(local.x, local.y - 0.2, local.z);
        return plotBlockPresent(plot, feet) || plotBlockPresent(plot, feet.below());
    }

    /** Only loaded plot chunks are checked; a block in an unloaded chunk counts as absent. */
    private static boolean plotBlockPresent(LevelPlot plot, BlockPos pos) {
        // An arithmetic shift floors for negatives too, e.g. x = -1 gives chunk -1.
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        // A linear search over loaded plot chunks, run for every standsOnShip call.
        for (PlotChunkHolder holder : plot.getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            if (chunk == null) continue;
            ChunkPos chunkPos = chunk.getPos();
            if (chunkPos.x == cx && chunkPos.z == cz)
                return !chunk.getBlockState(pos).isAir();
        }
        return false;
    }

    /** Discard all tracked state. */
    public static void clearAll() {
        // Clearing does not wake ships that had published points.
        published = Map.of();
        lastStates = Map.of();
        jumpStates = Map.of();
        dirty = false;
        tickCounter = 0;
        publishCount = 0;
    }

    private PlayerMassTracker() {}
}
