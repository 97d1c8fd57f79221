// Plain stand-in for the physics mod: its math helpers.
package dev.ryanhcode.sable.util;

import org.joml.Matrix3d;
import org.joml.Vector3dc;

public final class SableMathUtils {

    /** Adds the inertia of a point mass m at offset r: m(|r|²E − r rᵀ). */
    public static void fmaInertiaTensor(Vector3dc r, double m, Matrix3d tensor) {
        double r2 = r.lengthSquared();
        tensor.m00 += m * (r2 - r.x() * r.x());
        tensor.m11 += m * (r2 - r.y() * r.y());
        tensor.m22 += m * (r2 - r.z() * r.z());
        tensor.m01 -= m * r.x() * r.y();
        tensor.m10 -= m * r.x() * r.y();
        tensor.m02 -= m * r.x() * r.z();
        tensor.m20 -= m * r.x() * r.z();
        tensor.m12 -= m * r.y() * r.z();
        tensor.m21 -= m * r.y() * r.z();
    }

    private SableMathUtils() {}
}
