// Plain stand-in for the game's client (Minecraft): a GUI screen; nothing is rendered here.
package net.minecraft.client.gui.screens;

public class Screen {}
