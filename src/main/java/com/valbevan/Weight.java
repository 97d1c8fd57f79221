/*
 * Wires the mod into the NeoForge lifecycle. The constructor registers the server config and the
 * data component register on the mod bus, then adds five listeners to the game bus. Before each
 * server start the item and entity override files are re-read. Whenever tags are updated the item
 * tier cache is cleared. After every server tick the player tracker runs, then the container
 * tracker, and both are cleared once the server has stopped. Client-only setup runs only on the
 * physical client.
 */
package com.valbevan;

import com.valbevan.client.WeightClient;
import com.valbevan.command.WeightCommand;
import com.valbevan.mass.ContainerMassTracker;
import com.valbevan.mass.EntityWeightOverrides;
import com.valbevan.mass.ItemWeightOverrides;
import com.valbevan.mass.ItemWeights;
import com.valbevan.mass.PlayerMassTracker;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Le poids des vivants, des conteneurs et des cuves ajoute de la masse aux
 * vaisseaux Sable.
 */
@Mod(Weight.MODID)
public class Weight {

    public static final String MODID = "weight";

    public Weight(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, WeightConfig.SPEC);
        WeightComponents.COMPONENTS.register(modEventBus);

        // These listeners go on NeoForge.EVENT_BUS, the game bus, and not on modEventBus, because
        // server lifecycle, tick, tag and command events are posted on the game bus.
        NeoForge.EVENT_BUS.addListener(this::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(this::onTagsUpdated);
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerStopped);

        // This check keeps WeightClient, which refers to client GUI classes, from ever being
        // loaded on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            WeightClient.init(modContainer);
        }
    }

    private void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Relu à chaque démarrage du serveur.
        ItemWeightOverrides.loadOrCreate();
        EntityWeightOverrides.loadOrCreate();
    }

    private void onTagsUpdated(TagsUpdatedEvent event) {
        // Tag contents can change on a datapack reload, so tiers cached from the old tags would be
        // stale.
        ItemWeights.clearTierCache();
    }

    private void onServerTick(ServerTickEvent.Post event) {
        // The Post phase runs after the world has ticked. In each tick the player tracker runs
        // before the container tracker.
        PlayerMassTracker.onServerTick(event.getServer());
        ContainerMassTracker.onServerTick(event.getServer());
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        WeightCommand.register(event.getDispatcher());
    }

    private void onServerStopped(ServerStoppedEvent event) {
        PlayerMassTracker.clearAll();
        ContainerMassTracker.clearAll();
    }
}
