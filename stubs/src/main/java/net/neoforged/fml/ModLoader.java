// Plain stand-in for NeoForge, the game's mod loader: loads the mod as NeoForge does. It reads the
// mod's META-INF/neoforge.mods.toml, has its mixin configs woven, constructs its @Mod class with a
// mod bus and a ModContainer, posts the registry events on the mod bus, and loads its SERVER
// configs from a world's serverconfig folder.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.valbevan.Weight;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.MixinHost;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {

    private static ModContainer container;

    /** Loads the mod on this dist, once per process; later calls return the same container. */
    public static synchronized ModContainer load(Dist dist) {
        if (container != null) {
            return container;
        }
        FMLEnvironment.dist = dist;
        Config modsToml = new TomlParser().parse(new InputStreamReader(
                ModLoader.class.getResourceAsStream("/META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8));
        List<Config> mixins = modsToml.getOrElse("mixins", List.of());
        MixinHost.weave(mixins.stream().map(mixin -> mixin.<String>get("config")).toList());

        List<Config> mods = modsToml.get("mods");
        container = new ModContainer(mods.get(0).get("modId"));
        IEventBus modBus = BusBuilder.builder().build();
        new Weight(modBus, container);
        BuiltInRegistries.REGISTRIES.forEach(registry -> modBus.post(new RegisterEvent(registry)));
        return container;
    }

    /** Loads each SERVER config from its file in the folder when that file exists; defaults otherwise. */
    public static void loadServerConfigs(Path serverConfigDir) {
        for (ModConfig config : container.getConfigs()) {
            if (config.type() == ModConfig.Type.SERVER) {
                Path file = serverConfigDir.resolve(config.fileName());
                config.spec().acceptConfig(Files.exists(file)
                        ? new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR) : Config.inMemory());
            }
        }
    }

    private ModLoader() {}
}
