package com.valbevan;

import com.valbevan.mass.PlayerMassTracker;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server in a fresh game directory for each test, and stops it after. */
abstract class ServerTestBase {

    @TempDir
    Path gameDir;
    DedicatedServer server;

    @BeforeEach
    void startServer() {
        server = DedicatedServer.start(gameDir);
    }

    @AfterEach
    void stopServer() {
        server.stop();
        PlayerMassTracker.jumpDebug = false;
    }

    void restart() {
        server.stop();
        server = DedicatedServer.start(gameDir);
    }

    /** The line of the answer that starts with this text. */
    static String line(List<String> answer, String start) {
        return answer.stream().filter(l -> l.startsWith(start)).findFirst().orElseThrow(() -> new AssertionError(answer));
    }

    /** A second ship in the overworld: a 3 × 3 stone deck whose centre block is at this world block. */
    ServerSubLevel newShip(int x, int y, int z) {
        ServerSubLevel ship = SubLevelContainer.getContainer(server.overworld)
                .allocateNewSubLevel(new Vector3d(x + 0.5, y + 0.5, z + 0.5));
        BlockPos center = ship.getPlot().getCenterBlock();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                ship.getPlot().setBlock(center.offset(dx, 0, dz), Blocks.STONE.defaultBlockState());
            }
        }
        return ship;
    }
}
