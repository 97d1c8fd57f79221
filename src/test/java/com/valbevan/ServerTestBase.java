package com.valbevan;

import com.valbevan.mass.PlayerMassTracker;

import java.nio.file.Path;

import net.minecraft.server.dedicated.DedicatedServer;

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
}
