// Plain stand-in for the game (Minecraft): the blocks of the stand-in world.
package net.minecraft.world.level.block;

public final class Blocks {

    public static final Block AIR = new Block("Air");
    public static final Block STONE = new Block("Stone");
    public static final Block CHEST = new Block("Chest");
    /** A fluid tank block; the world's datapack puts it in #weight:tanks. */
    public static final Block TANK = new Block("Fluid Tank");

    private Blocks() {}
}
