// Plain stand-in for Brigadier, the game's command library: the source a command runs for.
package com.mojang.brigadier.context;

public final class CommandContext<S> {

    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
