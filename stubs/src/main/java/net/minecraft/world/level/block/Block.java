// Plain stand-in for the game (Minecraft): a kind of block, holding the block tags it is in.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {

    public final Set<TagKey<Block>> tags = new HashSet<>();
    private final String name;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name) {
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
