// Plain stand-in for the physics mod: a level's ships. Each ship gets a plot of 8 × 8 chunks in a
// row of plots far out in the level, where its blocks live.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class ServerSubLevelContainer extends SubLevelContainer {

    private static final int PLOT_ORIGIN_CHUNK = 1 << 16;
    private static final int PLOT_CHUNKS = 8;

    private final ServerLevel level;
    private final List<ServerSubLevel> subLevels = new ArrayList<>();

    public ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
        CONTAINERS.put(level, this);
        new SubLevelPhysicsSystem(level, this);
    }

    /** A new ship in the next free plot, its plot's centre block placed at the world position. */
    public ServerSubLevel allocateNewSubLevel(Vector3d worldPosition) {
        int half = PLOT_CHUNKS * 8;
        BlockPos center = new BlockPos((PLOT_ORIGIN_CHUNK + subLevels.size() * PLOT_CHUNKS) * 16 + half, 64,
                PLOT_ORIGIN_CHUNK * 16 + half);
        ServerSubLevel subLevel = new ServerSubLevel(level, center, worldPosition);
        subLevels.add(subLevel);
        return subLevel;
    }

    public List<ServerSubLevel> getAllSubLevels() {
        return subLevels;
    }

    @Nullable
    public SubLevel getSubLevel(UUID id) {
        return subLevels.stream().filter(s -> s.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** Whether the block lies in the row of plots. */
    public boolean inBounds(BlockPos pos) {
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        return cx >= PLOT_ORIGIN_CHUNK && cz >= PLOT_ORIGIN_CHUNK && cz < PLOT_ORIGIN_CHUNK + PLOT_CHUNKS;
    }

    /** The plot that holds the chunk, or null. */
    @Nullable
    public LevelPlot getPlot(ChunkPos pos) {
        int index = Math.floorDiv(pos.x - PLOT_ORIGIN_CHUNK, PLOT_CHUNKS);
        return inBounds(new BlockPos(pos.x << 4, 0, pos.z << 4)) && index < subLevels.size()
                ? subLevels.get(index).getPlot() : null;
    }
}
