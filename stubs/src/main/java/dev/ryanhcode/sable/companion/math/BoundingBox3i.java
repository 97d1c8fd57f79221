// Plain stand-in for the physics mod: a box of block positions, both ends included.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.BlockPos;

public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) implements BoundingBox3ic {

    /** This box grown to hold the block, or the block alone when there is no box yet. */
    public static BoundingBox3i include(BoundingBox3i box, BlockPos pos) {
        return box == null ? new BoundingBox3i(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ())
                : new BoundingBox3i(Math.min(box.minX, pos.getX()), Math.min(box.minY, pos.getY()),
                Math.min(box.minZ, pos.getZ()), Math.max(box.maxX, pos.getX()), Math.max(box.maxY, pos.getY()),
                Math.max(box.maxZ, pos.getZ()));
    }
}
