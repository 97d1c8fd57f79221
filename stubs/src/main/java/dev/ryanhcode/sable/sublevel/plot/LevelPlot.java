// Plain stand-in for the physics mod: the region of plot space that holds a ship's blocks, with
// their bounding box, its loaded chunks, its centre block and its ship.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public class LevelPlot {

    private final SubLevel subLevel;
    private final Level level;
    private final BlockPos centerBlock;
    private final Map<ChunkPos, PlotChunkHolder> chunks = new LinkedHashMap<>();
    @Nullable
    private BoundingBox3i bounds;

    public LevelPlot(SubLevel subLevel, Level level, BlockPos centerBlock) {
        this.subLevel = subLevel;
        this.level = level;
        this.centerBlock = centerBlock;
    }

    public SubLevel getSubLevel() {
        return subLevel;
    }

    public BlockPos getCenterBlock() {
        return centerBlock;
    }

    /** The box of the plot's solid blocks, or null while it has none. */
    @Nullable
    public BoundingBox3ic getBoundingBox() {
        return bounds;
    }

    public Collection<PlotChunkHolder> getLoadedChunks() {
        return chunks.values();
    }

    public LevelChunk getChunk(ChunkPos pos) {
        return chunks.computeIfAbsent(pos, p -> new PlotChunkHolder(level.getChunk(p))).getChunk();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        getChunk(new ChunkPos(pos)).setBlockState(pos, state);
        if (!state.isAir()) {
            bounds = BoundingBox3i.include(bounds, pos);
        }
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        setBlock(blockEntity.getBlockPos(), blockEntity.getBlockState());
        getChunk(new ChunkPos(blockEntity.getBlockPos())).setBlockEntity(blockEntity);
    }
}
