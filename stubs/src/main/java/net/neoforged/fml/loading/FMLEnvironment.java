// Plain stand-in for NeoForge, the game's mod loader: the side the loader started.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {

    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
