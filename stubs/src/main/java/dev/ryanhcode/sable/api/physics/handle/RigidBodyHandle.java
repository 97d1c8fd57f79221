// Plain stand-in for the physics mod: a ship's physics body, holding the mass data uploaded to it,
// every impulse applied to it with its point, and whether it sleeps (ships start asleep).
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3d;
import org.joml.Matrix3dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class RigidBodyHandle {

    public record Impulse(Vector3dc point, Vector3dc impulse) {}

    public final List<Impulse> impulses = new ArrayList<>();
    public final Vector3d centerOfMass = new Vector3d();
    public final Matrix3d inertiaTensor = new Matrix3d();
    public final Matrix3d inverseInertiaTensor = new Matrix3d();
    public double mass;
    public double inverseMass;
    public boolean asleep = true;

    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        return subLevel.body();
    }

    public void applyImpulseAtPoint(Vector3dc point, Vector3dc impulse) {
        impulses.add(new Impulse(new Vector3d(point), new Vector3d(impulse)));
    }

    public void upload(double mass, Vector3dc centerOfMass, Matrix3dc inertia, double inverseMass, Matrix3dc inverseInertia) {
        this.mass = mass;
        this.inverseMass = inverseMass;
        this.centerOfMass.set(centerOfMass);
        this.inertiaTensor.set(inertia);
        this.inverseInertiaTensor.set(inverseInertia);
    }
}
