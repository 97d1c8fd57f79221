// Plain stand-in for the physics mod: a ship's mass and centre of mass.
package dev.ryanhcode.sable.api.physics.mass;

import org.joml.Vector3dc;

public interface MassData {

    double getMass();

    Vector3dc getCenterOfMass();
}
