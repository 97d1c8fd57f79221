/*
 * Before each upload, folds crew and cargo masses for one ship into the shadowed mass state of
 * Sable's merged tracker. Both trackers are looked up by the sub-level's UUID, and each entry
 * counts as a point mass at its plot position. The injected method first sums those masses and
 * their weighted positions, then moves the center of mass and shifts the existing inertia tensor
 * to it. It then adds each entry's inertia and finally rewrites the mass, inverse mass, center of
 * mass and inverse tensor.
 */
package com.valbevan.mixin;

import com.valbevan.mass.ContainerMassTracker;
import com.valbevan.mass.PlayerMassTracker;

import dev.ryanhcode.sable.api.physics.mass.MergedMassTracker;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.util.SableMathUtils;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3d;
import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixes tracked player and container masses into Sable's merged mass tracker.
 *
 * <p>Injects right before the mass tracker uploads its data, so the extra masses,
 * the shifted center of mass and the updated inertia tensor are part of that upload.
 */
@Mixin(value = MergedMassTracker.class, remap = false)
public abstract class MergedMassTrackerMixin {

    @Shadow
    @Final
    private ServerSubLevel subLevel;

    @Shadow
    private double mass;

    @Shadow
    private Vector3d centerOfMass;

    @Shadow
    @Final
    private Matrix3d inertiaTensor;

    @Shadow
    private double inverseMass;

    @Shadow
    @Final
    private Matrix3d inverseInertiaTensor;

    @Inject(method = "update(F)V", at = @At(value = "INVOKE", target = "Ldev/ryanhcode/sable/api/physics/mass/MergedMassTracker;uploadData()V"))
    private void weight$addExternalMass(final float partialTick, final CallbackInfo ci) {
        final UUID shipId = this.subLevel.getUniqueId();
        if (shipId == null) {
            return;
        }

        final List<PlayerMassTracker.Entry> crew = PlayerMassTracker.entriesFor(shipId);
        final List<PlayerMassTracker.Entry> cargo = ContainerMassTracker.entriesFor(shipId);
        // Returns without touching tracker state when both lists are null or empty.
        if (weight$isEmpty(crew) && weight$isEmpty(cargo)) {
            return;
        }

        final Vector3d weighted = new Vector3d();
        // Two calls fill the same weighted vector with mass times position. One entry of 80 at
        // (2,0,0) gives (160,0,0) and added 80.
        final double added = weight$accumulate(crew, weighted) + weight$accumulate(cargo, weighted);
        // Stops a zero or negative total from being applied to the mass and inverse mass.
        if (added <= 0.0) {
            return;
        }

        final double newMass = this.mass + added;
        // Gives (oldMass·oldCoM + weighted) / newMass. With 100 at the origin plus 100 at (2,0,0),
        // the result is (1,0,0).
        final Vector3d newCoM = new Vector3d(this.centerOfMass).mul(this.mass).add(weighted).mul(1.0 / newMass);

        // Move the existing inertia tensor to the new center of mass (parallel axis theorem)
        final Vector3d shift = new Vector3d(this.centerOfMass).sub(newCoM);
        if (shift.lengthSquared() > 0.0) {
            // Still uses the old mass, so the mass fields must be written only after this shift.
            SableMathUtils.fmaInertiaTensor(shift, this.mass, this.inertiaTensor);
        }
        // Runs after the shift, so every term refers to the new center of mass.
        weight$addInertia(crew, newCoM);
        weight$addInertia(cargo, newCoM);

        this.mass = newMass;
        this.inverseMass = 1.0 / newMass;
        this.centerOfMass.set(newCoM);
        // Comes last so the inverse reflects every added contribution.
        this.inertiaTensor.invert(this.inverseInertiaTensor);
    }

    private static boolean weight$isEmpty(@Nullable final List<PlayerMassTracker.Entry> entries) {
        return entries == null || entries.isEmpty();
    }

    private static double weight$accumulate(@Nullable final List<PlayerMassTracker.Entry> entries, final Vector3d weighted) {
        if (weight$isEmpty(entries)) {
            return 0.0;
        }
        double added = 0.0;
        for (final PlayerMassTracker.Entry entry : entries) {
            added += entry.mass();
            weighted.fma(entry.mass(), entry.plotPos());
        }
        return added;
    }

    private void weight$addInertia(@Nullable final List<PlayerMassTracker.Entry> entries, final Vector3d newCoM) {
        if (weight$isEmpty(entries)) {
            return;
        }
        final Vector3d r = new Vector3d();
        for (final PlayerMassTracker.Entry entry : entries) {
            r.set(entry.plotPos()).sub(newCoM);
            SableMathUtils.fmaInertiaTensor(r, entry.mass(), this.inertiaTensor);
        }
    }
}
