// Plain stand-in for the physics mod: a ship on the server, with its level, plot, mass tracker and
// physics body.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MergedMassTracker;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {

    private final ServerLevel level;
    private final ServerLevelPlot plot;
    private final RigidBodyHandle body = new RigidBodyHandle();
    private final MergedMassTracker massTracker = new MergedMassTracker(this);

    /** A ship whose plot turns about its centre block, placed so that this block's centre is at the world position. */
    public ServerSubLevel(ServerLevel level, BlockPos centerBlock, Vector3d worldPosition) {
        super(new Pose3d(worldPosition, new Quaterniond(), new Vector3d(centerBlock.getX() + 0.5,
                centerBlock.getY() + 0.5, centerBlock.getZ() + 0.5)));
        this.level = level;
        this.plot = new ServerLevelPlot(this, level, centerBlock);
    }

    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public ServerLevelPlot getPlot() {
        return plot;
    }

    public MergedMassTracker getMassTracker() {
        return massTracker;
    }

    public RigidBodyHandle body() {
        return body;
    }

    public boolean getLastNetworkedStopped() {
        return body.asleep;
    }

    /** The world-space box around the plot's blocks as the pose places them, or null while it has none. */
    @Nullable
    public BoundingBox3dc boundingBox() {
        BoundingBox3ic box = plot.getBoundingBox();
        if (box == null) {
            return null;
        }
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int corner = 0; corner < 8; corner++) {
            Vec3 p = logicalPose().transformPosition(new Vec3((corner & 1) == 0 ? box.minX() : box.maxX() + 1,
                    (corner & 2) == 0 ? box.minY() : box.maxY() + 1, (corner & 4) == 0 ? box.minZ() : box.maxZ() + 1));
            double[] c = {p.x, p.y, p.z};
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], c[i]);
                max[i] = Math.max(max[i], c[i]);
            }
        }
        return new BoundingBox3d(min[0], min[1], min[2], max[0], max[1], max[2]);
    }
}
