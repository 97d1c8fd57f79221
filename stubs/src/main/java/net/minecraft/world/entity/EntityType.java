// Plain stand-in for the game (Minecraft): a kind of entity, its hitbox and the entity tags it is
// in; the kinds of the stand-in world are registered under their ids.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class EntityType<T extends Entity> {

    public static final EntityType<Entity> PLAYER = register("player", 0.6F, 1.8F);
    public static final EntityType<Entity> PIG = register("pig", 0.9F, 0.9F);

    public final Set<TagKey<EntityType<?>>> tags = new HashSet<>();
    final float width;
    final float height;

    public EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }

    private static EntityType<Entity> register(String name, float width, float height) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("minecraft", name),
                new EntityType<>(width, height));
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }
}
