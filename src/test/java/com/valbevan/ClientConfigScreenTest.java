/*
 * Loads the mod for the client dist and checks that its config screen factory, called as the mod
 * list would call it, builds a ConfigurationScreen that is bound to this mod and returns to the
 * calling screen.
 */
package com.valbevan;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

/** The mod loaded on the client dist, in a JVM of its own. */
class ClientConfigScreenTest {

    @Test
    void modList_opensTheConfigurationScreenForTheMod() {
        ModContainer mod = ModLoader.load(Dist.CLIENT);
        Screen modList = new Screen();
        // orElseThrow fails the test if the client load registered no factory.
        Screen screen = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, modList);
        assertSame(mod, assertInstanceOf(ConfigurationScreen.class, screen).mod);
        assertSame(modList, ((ConfigurationScreen) screen).parent);
    }
}
