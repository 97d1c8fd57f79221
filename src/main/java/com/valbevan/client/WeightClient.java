package com.valbevan.client;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Tout ce qui ne doit jamais être chargé sur un serveur dédié. */
public final class WeightClient {

    /**
     * Lets the mod list open NeoForge's built-in config screen. It is called only on the client
     * dist.
     */
    public static void init(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    private WeightClient() {}
}
