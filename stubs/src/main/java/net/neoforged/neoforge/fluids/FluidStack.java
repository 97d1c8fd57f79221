// Plain stand-in for NeoForge, the game's mod loader: an amount of fluid, in millibuckets.
package net.neoforged.neoforge.fluids;

public class FluidStack {

    private final int amount;

    public FluidStack(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
