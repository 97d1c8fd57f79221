// Plain stand-in for NeoForge, the game's mod loader: a capability that blocks offer, found
// through the provider registered for the block.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the provider by the state's block alone; an unregistered block gives null, and registering
 * a block again replaces its provider.
 */
public final class BlockCapability<T, C> {

    @FunctionalInterface
    public interface IBlockCapabilityProvider<T, C> {
        @Nullable
        T getCapability(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context);
    }

    private final Map<Block, IBlockCapabilityProvider<T, C>> providers = new HashMap<>();

    public void registerBlock(IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) {
            providers.put(block, provider);
        }
    }

    @Nullable
    public T getCapability(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context) {
        IBlockCapabilityProvider<T, C> provider = providers.get(state.getBlock());
        return provider == null ? null : provider.getCapability(level, pos, state, blockEntity, context);
    }
}
