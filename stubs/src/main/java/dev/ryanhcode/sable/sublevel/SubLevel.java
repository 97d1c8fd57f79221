// Plain stand-in for the physics mod: a ship, with its id, its pose and its plot.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

public abstract class SubLevel {

    private final UUID uniqueId = UUID.randomUUID();
    private final Pose3d logicalPose;
    private boolean removed;

    protected SubLevel(Pose3d logicalPose) {
        this.logicalPose = logicalPose;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Pose3d logicalPose() {
        return logicalPose;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
    }

    public abstract LevelPlot getPlot();
}
