// Plain stand-in for NeoForge, the game's mod loader: something that holds fluid in tanks.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {

    int getTanks();

    FluidStack getFluidInTank(int tank);
}
