// Plain stand-in for the physics mod: a read-only box of block positions, both ends included.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3ic {

    int minX();

    int minY();

    int minZ();

    int maxX();

    int maxY();

    int maxZ();
}
