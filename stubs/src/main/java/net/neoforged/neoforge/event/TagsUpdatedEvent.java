// Plain stand-in for NeoForge, the game's mod loader: posted once tags are (re)loaded.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {}
