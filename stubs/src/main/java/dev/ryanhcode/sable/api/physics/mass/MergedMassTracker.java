// Plain stand-in for the physics mod: a ship's mass, centre of mass and inertia, recomputed each
// physics tick from its blocks (one mass unit per solid block, at the block's centre) and then
// uploaded to the ship's body.
package dev.ryanhcode.sable.api.physics.mass;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.util.SableMathUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

import org.joml.Matrix3d;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Scans every position in the plot's bounding box for non-air blocks, averages their centres into
 * the centre of mass, builds the inertia tensor about it and inverts it, then uploads all five
 * values; two blocks at x 0 and 1 give mass 2, inverse mass 0.5 and centre x 1.0.
 */
public class MergedMassTracker implements MassData {

    private final ServerSubLevel subLevel;
    private double mass;
    private Vector3d centerOfMass = new Vector3d();
    private final Matrix3d inertiaTensor = new Matrix3d();
    private double inverseMass;
    private final Matrix3d inverseInertiaTensor = new Matrix3d();

    public MergedMassTracker(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public void update(float partialTick) {
        List<Vector3d> blocks = new ArrayList<>();
        ServerLevelPlot plot = subLevel.getPlot();
        BoundingBox3ic box = plot.getBoundingBox();
        if (box != null) {
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int y = box.minY(); y <= box.maxY(); y++)
                    for (int z = box.minZ(); z <= box.maxZ(); z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (!plot.getChunk(new ChunkPos(pos)).getBlockState(pos).isAir())
                            blocks.add(new Vector3d(x + 0.5, y + 0.5, z + 0.5));
                    }
        }
        mass = blocks.size();
        centerOfMass.zero();
        blocks.forEach(centerOfMass::add);
        if (mass > 0) centerOfMass.div(mass);
        inertiaTensor.zero();
        for (Vector3d block : blocks) {
            SableMathUtils.fmaInertiaTensor(block.sub(centerOfMass), 1.0, inertiaTensor);
        }
        inverseMass = mass > 0 ? 1.0 / mass : 0.0;
        inertiaTensor.invert(inverseInertiaTensor);
        uploadData();
    }

    private void uploadData() {
        RigidBodyHandle.of(subLevel).upload(mass, centerOfMass, inertiaTensor, inverseMass, inverseInertiaTensor);
    }

    @Override
    public double getMass() {
        return mass;
    }

    @Override
    public Vector3dc getCenterOfMass() {
        return centerOfMass;
    }
}
