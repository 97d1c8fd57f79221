package com.valbevan.mass;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Small helpers to find a sub-level by id and wake its physics pipeline.
 */
public final class SubLevels {

    /** The non-removed {@link ServerSubLevel} with this id, searching every loaded dimension, or {@code null}. */
    @Nullable
    public static ServerSubLevel find(MinecraftServer server, UUID shipId) {
        // The first non-removed match in any dimension wins. A removed sub-level with this id does
        // not stop the search.
        for (ServerLevel level : server.getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) continue;
            SubLevel sub = container.getSubLevel(shipId);
            if (sub instanceof ServerSubLevel serverSub && !serverSub.isRemoved()) return serverSub;
        }
        return null;
    }

    /**
     * Wake the ship's physics pipeline through Sable's pipeline API, so a sleeping body
     * reacts to weight changes. Best-effort: any wake failure just leaves the ship
     * sleeping, never crashes.
     */
    public static void wake(ServerSubLevel sub) {
        try {
            SubLevelPhysicsSystem physics = SubLevelPhysicsSystem.get(sub.getLevel());
            // A missing physics system or any exception leaves the ship asleep; callers get no
            // signal either way.
            if (physics != null) physics.getPipeline().wakeUp(sub);
        } catch (Exception ignored) {
        }
    }

    /** Wake a ship by id — a no-op if it can't be found. */
    public static void wake(MinecraftServer server, UUID shipId) {
        // Goes through find, so a removed or unknown id is a no-op.
        ServerSubLevel sub = find(server, shipId);
        if (sub != null) wake(sub);
    }

    private SubLevels() {}
}
