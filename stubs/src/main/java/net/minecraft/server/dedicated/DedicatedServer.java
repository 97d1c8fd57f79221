// Plain stand-in for the game's dedicated server (Minecraft run by NeoForge), with one fixed world:
// one level, one ship (a 3 × 3 deck of solid blocks, a chest holding a few stacks and a fluid tank
// among them), one survival player standing on the deck and a pig beside them. It starts, ticks,
// runs console commands and stops as the game does, posting NeoForge's events on the game bus.
package net.minecraft.server.dedicated;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.joml.Vector3d;

public class DedicatedServer extends MinecraftServer {

    /** A block entity holding one tank of fluid, offered through the fluid handler capability. */
    public static final class FluidTankBlockEntity extends BlockEntity implements IFluidHandler {

        public FluidStack fluid;

        public FluidTankBlockEntity(BlockPos pos, BlockState state, FluidStack fluid) {
            super(pos, state);
            this.fluid = fluid;
        }

        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return fluid;
        }
    }

    static {
        Capabilities.FluidHandler.BLOCK.registerBlock((level, pos, state, blockEntity, side) ->
                blockEntity instanceof FluidTankBlockEntity tank ? tank : null, Blocks.TANK);
        // The world's datapack tags the tank block.
        Blocks.TANK.tags.add(TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("weight", "tanks")));
    }

    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    public final ServerLevel overworld = new ServerLevel();
    public final ServerSubLevel ship;
    public final ChestBlockEntity chest;
    public final FluidTankBlockEntity tank;
    public final ServerPlayer player;
    public final LivingEntity pig;

    private DedicatedServer() {
        levels.add(overworld);
        // The deck's centre block sits at world block (0, 64, 0); the deck covers x and z from -1 to 1.
        new ServerSubLevelContainer(overworld); // registers itself as the overworld's ships
        ship = newShip(0, 64, 0);
        BlockPos center = ship.getPlot().getCenterBlock();
        chest = new ChestBlockEntity(center.offset(1, 0, 1), Blocks.CHEST.defaultBlockState());
        chest.setItem(0, new ItemStack(Items.COBBLESTONE, 64));
        chest.setItem(1, new ItemStack(Items.IRON_INGOT, 32));
        chest.setItem(2, new ItemStack(Items.FEATHER, 16));
        tank = new FluidTankBlockEntity(center.offset(1, 0, -1), Blocks.TANK.defaultBlockState(), new FluidStack(4000));
        ship.getPlot().setBlockEntity(chest);
        ship.getPlot().setBlockEntity(tank);

        player = new ServerPlayer(overworld, new GameProfile(UUID.randomUUID(), "Alex"));
        getPlayerList().getPlayers().add(player);
        place(player, 0.5, 65.0, 0.5);
        pig = new LivingEntity(EntityType.PIG, overworld);
        place(pig, -0.5, 65.0, 0.5);
    }

    /** A new ship in the overworld: a 3 × 3 stone deck whose centre block is at this world block. */
    public ServerSubLevel newShip(int x, int y, int z) {
        ServerSubLevel ship = SubLevelContainer.getContainer(overworld)
                .allocateNewSubLevel(new Vector3d(x + 0.5, y + 0.5, z + 0.5));
        BlockPos center = ship.getPlot().getCenterBlock();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                ship.getPlot().setBlock(center.offset(dx, 0, dz), Blocks.STONE.defaultBlockState());
            }
        }
        return ship;
    }

    /** Adds the entity to the level, standing on the ground at this world position, stuck to the ship under it. */
    public void place(Entity entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        entity.setOnGround(true);
        entity.sable$setPlotPosition(ship.logicalPose().transformPositionInverse(new Vec3(x, y, z)));
        overworld.addFreshEntity(entity);
    }

    /**
     * Starts a server in this game directory: loads the mod (once per process), builds the world,
     * loads the SERVER config from world/serverconfig, and posts the start events.
     */
    public static DedicatedServer start(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        ModLoader.load(Dist.DEDICATED_SERVER);
        DedicatedServer server = new DedicatedServer();
        ModLoader.loadServerConfigs(FMLPaths.GAMEDIR.get().resolve("world").resolve("serverconfig"));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands));
        server.reloadTags();
        return server;
    }

    /** Posted once the world's tags are applied, and again whenever they change. */
    public void reloadTags() {
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels) {
            SubLevelPhysicsSystem physics = SubLevelPhysicsSystem.get(level);
            if (physics != null) {
                physics.tick();
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Runs one line as the server console (permission 4, in the overworld); returns what it answered. */
    public List<String> runCommand(String line) {
        List<String> answers = new ArrayList<>();
        try {
            commands.execute(line, new CommandSourceStack(4, overworld, this,
                    message -> answers.add(message.getString().replaceAll("§.", ""))));
        } catch (IllegalArgumentException e) {
            answers.add(e.getMessage());
        }
        return answers;
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
