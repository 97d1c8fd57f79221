// Plain stand-in for the game (Minecraft): an entity's kind, id, position and ground contact. The
// physics mod mixes EntityStickExtension into it: the plot position it stands at on a ship.
package net.minecraft.world.entity;

import dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels.EntityStickExtension;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Entity implements EntityStickExtension {

    private final EntityType<?> type;
    protected final Level level;
    private final UUID uuid = UUID.randomUUID();
    private Vec3 position = new Vec3(0, 0, 0);
    private boolean onGround;
    private boolean alive = true;
    @Nullable
    private Vec3 plotPosition;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return position;
    }

    public double getY() {
        return position.y;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Only clears the alive flag; the game's kill also removes the entity from its level.
     */
    public void kill() {
        alive = false;
    }

    /**
     * Fixed by the type here; the game reads the entity's current, pose-dependent dimensions.
     */
    public float getBbWidth() {
        return type.width;
    }

    public float getBbHeight() {
        return type.height;
    }

    @Override
    @Nullable
    public Vec3 sable$getPlotPosition() {
        return plotPosition;
    }

    public void sable$setPlotPosition(@Nullable Vec3 plotPosition) {
        this.plotPosition = plotPosition;
    }
}
