/*
 * Declares the mod's single data component type, a Double mass delta that is saved with
 * Codec.DOUBLE and sent to clients with ByteBufCodecs.DOUBLE. The register only takes effect once
 * Weight attaches COMPONENTS to the mod event bus, so MASS_DELTA can be resolved only after
 * registration has fired.
 */
package com.valbevan;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Composants de data du mod.
 */
public final class WeightComponents {

    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, Weight.MODID);

    /**
     * Delta de masse. Persistant et synchronisé au réseau.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Double>> MASS_DELTA =
            COMPONENTS.register("mass_delta", () -> DataComponentType.<Double>builder()
                    .persistent(Codec.DOUBLE)
                    .networkSynchronized(ByteBufCodecs.DOUBLE)
                    .build());

    private WeightComponents() {}
}
