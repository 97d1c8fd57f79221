// Plain stand-in for the physics mod: mixed into every entity, the plot position at which it
// stands on a ship, or null.
package dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface EntityStickExtension {

    @Nullable
    Vec3 sable$getPlotPosition();
}
