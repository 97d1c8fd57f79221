// Plain stand-in for the physics mod: a level's physics. Each physics tick updates every ship's
// mass tracker; its pipeline wakes sleeping ships.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * The constructor registers the system under its level, so get finds it; tick skips removed ships,
 * and wakeUp only clears the body's asleep flag.
 */
public final class SubLevelPhysicsSystem {

    private static final Map<ServerLevel, SubLevelPhysicsSystem> SYSTEMS = new WeakHashMap<>();

    private final ServerSubLevelContainer container;
    private final Pipeline pipeline = new Pipeline();

    public SubLevelPhysicsSystem(ServerLevel level, ServerSubLevelContainer container) {
        this.container = container;
        SYSTEMS.put(level, this);
    }

    @Nullable
    public static SubLevelPhysicsSystem get(ServerLevel level) {
        return SYSTEMS.get(level);
    }

    public Pipeline getPipeline() {
        return pipeline;
    }

    public void tick() {
        for (ServerSubLevel subLevel : container.getAllSubLevels()) {
            if (!subLevel.isRemoved()) {
                subLevel.getMassTracker().update(1.0F);
            }
        }
    }

    public static final class Pipeline {

        public void wakeUp(ServerSubLevel subLevel) {
            RigidBodyHandle.of(subLevel).asleep = false;
        }
    }
}
