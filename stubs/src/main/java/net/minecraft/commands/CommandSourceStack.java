// Plain stand-in for the game (Minecraft): who runs a command, with what permission, where, and
// where its answers go (the console or a player).
package net.minecraft.commands;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class CommandSourceStack {

    private final int permissionLevel;
    private final ServerLevel level;
    private final MinecraftServer server;
    private final Consumer<Component> output;

    public CommandSourceStack(int permissionLevel, ServerLevel level, MinecraftServer server,
                              Consumer<Component> output) {
        this.permissionLevel = permissionLevel;
        this.level = level;
        this.server = server;
        this.output = output;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        output.accept(message);
    }
}
