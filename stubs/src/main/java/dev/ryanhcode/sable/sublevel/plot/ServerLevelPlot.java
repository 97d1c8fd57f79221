// Plain stand-in for the physics mod: a ship's plot on the server.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class ServerLevelPlot extends LevelPlot {

    public ServerLevelPlot(SubLevel subLevel, ServerLevel level, BlockPos centerBlock) {
        super(subLevel, level, centerBlock);
    }
}
