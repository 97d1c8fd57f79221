// Plain stand-in for the game's dedicated server launcher (Minecraft with NeoForge): starts the
// server with the working directory as game directory, ticks it 20 times a second, and runs each
// line of standard input as a console command on the server thread, printing what comes back;
// "stop" or the end of input stops it.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.dedicated.DedicatedServer;

public final class Main {

    public static void main(String[] args) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The end of input stops the server, as below.
            }
            lines.add("stop");
        }, "Server console handler");
        console.setDaemon(true);

        DedicatedServer server = DedicatedServer.start(Path.of(""));
        System.out.println("Done! Commands: weight debug | weight jumps | weight reload | stop");
        console.start();
        long nextTick = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                line = line.strip().replaceFirst("^/", "");
                if (line.equals("stop")) {
                    System.out.println("Stopping the server");
                    server.stop();
                    return;
                }
                if (!line.isEmpty()) {
                    server.runCommand(line).forEach(System.out::println);
                }
            }
            server.tick();
            nextTick += 50_000_000L;
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
        }
    }

    private Main() {}
}
