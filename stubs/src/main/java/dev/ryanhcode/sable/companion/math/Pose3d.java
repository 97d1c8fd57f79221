// Plain stand-in for the physics mod: where a ship is, mapping its plot space to world space (turn
// about the plot's rotation point, then move to the position) and back.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class Pose3d {

    private final Vector3d position;
    private final Quaterniond orientation;
    private final Vector3d rotationPoint;

    public Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
        this.position = position;
        this.orientation = orientation;
        this.rotationPoint = rotationPoint;
    }

    public Quaterniond orientation() {
        return orientation;
    }

    public Vec3 transformPosition(Vec3 plot) {
        Vector3d v = orientation.transform(new Vector3d(plot.x, plot.y, plot.z).sub(rotationPoint)).add(position);
        return new Vec3(v.x, v.y, v.z);
    }

    public Vec3 transformPositionInverse(Vec3 world) {
        Vector3d v = orientation.transformInverse(new Vector3d(world.x, world.y, world.z).sub(position)).add(rotationPoint);
        return new Vec3(v.x, v.y, v.z);
    }
}
