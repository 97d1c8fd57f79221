/*
 * Builds the operator-only /weight command tree. Its jumps subcommand flips one static debug flag
 * on PlayerMassTracker. Its reload subcommand re-reads both override files and reports their
 * counts and folder. Its debug subcommand prints a live snapshot: publish counts per tracker,
 * feature switches, one line per online player and one line per Sable sub-level with its mass,
 * centre of mass, tracker contributions and sleep state. Apart from the toggle and the reload, the
 * command only reads state.
 */
package com.valbevan.command;

import com.mojang.brigadier.CommandDispatcher;
import com.valbevan.WeightConfig;
import com.valbevan.mass.ContainerMassTracker;
import com.valbevan.mass.EntityWeightOverrides;
import com.valbevan.mass.ItemWeightOverrides;
import com.valbevan.mass.PlayerMassTracker;
import com.valbevan.mass.WeightFile;

import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3dc;

/**
 * {@code /weight debug}: état temps réel de la mécanique — publications vers
 * Sable par type de source, et par vaisseau ce qui l'alimente.
 *
 * {@code /weight jumps}: active/désactive le debug des sauts de joueur.
 *
 * {@code /weight reload}: relit les fichiers de valeurs perso.
 */
public final class WeightCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check sits on the root literal, so all three subcommands inherit the
        // permission level 2 test.
        dispatcher.register(Commands.literal("weight")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("debug")
                        .executes(ctx -> debug(ctx.getSource())))
                .then(Commands.literal("jumps")
                        .executes(ctx -> {
                            // The flag is a single static boolean, so the toggle switches jump
                            // debugging for the whole server, not only for the player who ran the
                            // command.
                            PlayerMassTracker.jumpDebug = !PlayerMassTracker.jumpDebug;
                            ctx.getSource().sendSystemMessage(Component.literal(
                                    "§6[weight] debug sauts: " + (PlayerMassTracker.jumpDebug ? "§aON" : "§cOFF")));
                            return 1;
                        }))
                .then(Commands.literal("reload")
                        .executes(ctx -> {
                            // Relit les deux fichiers de valeurs perso (items et entités).
                            int items = ItemWeightOverrides.loadOrCreate();
                            // Items load first, then entities. Each call returns its count of
                            // loaded values, so counts of 3 and 0 produce "3 valeur(s) item, 0
                            // valeur(s) entité".
                            int entities = EntityWeightOverrides.loadOrCreate();
                            ctx.getSource().sendSystemMessage(Component.literal(
                                    "§6[weight] rechargé: §e" + items + "§6 valeur(s) item, §e"
                                            + entities + "§6 valeur(s) entité"));
                            // A second, grey line shows the directory the files were read from.
                            ctx.getSource().sendSystemMessage(
                                    Component.literal("§7" + WeightFile.directory()));
                            return 1;
                        })));
    }

    /**
     * When the master switch is off, this prints one line and returns. Otherwise it reports in
     * three passes: global counters, then each online player, then each sub-level of the caller's
     * level. It returns 1 in every case.
     */
    private static int debug(CommandSourceStack source) {
        MinecraftServer server = source.getServer();

        if (!WeightConfig.ENABLED.get()) {
            source.sendSystemMessage(Component.literal(
                    "§c[weight] mécanique désactivée (config \"enabled\" = false) — aucune masse suivie"));
            return 1;
        }

        source.sendSystemMessage(Component.literal(
                "§6[weight] publications: vivants " + PlayerMassTracker.getPublishCount()
                        + ", conteneurs " + ContainerMassTracker.getPublishCount()
                        + " (max 1 par 10 ticks chacune)"));
        source.sendSystemMessage(Component.literal(
                "§6[weight] poids sac: " + (WeightConfig.INVENTORY_WEIGHT_ENABLED.get() ? "§aON" : "§cOFF")
                        + "§6, conteneurs: " + (WeightConfig.CONTAINER_WEIGHT_ENABLED.get() ? "§aON" : "§cOFF")
                        + "§6, cuves: " + (WeightConfig.TANK_WEIGHT_ENABLED.get() ? "§aON" : "§cOFF")
                        + "§6, armure normale: " + (WeightConfig.VANILLA_ARMOR_WEIGHT_ENABLED.get() ? "§aON" : "§cOFF")
                        + "§6, valeurs perso: §e" + ItemWeightOverrides.count() + "§6 item / §e"
                        + EntityWeightOverrides.count() + "§6 entité"));

        // Une ligne par joueur: la structure sur laquelle il se trouve et sa masse.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String name = player.getGameProfile().getName();
            // Les joueurs spectateurs/créatifs sont ignorés (aucune masse appliquée).
            if (player.isSpectator() || player.isCreative()) {
                source.sendSystemMessage(Component.literal("§7" + name + " : exclu ("
                        + (player.isSpectator() ? "spectateur" : "créatif") + ") — aucune masse"));
                continue;
            }
            // Masse effective et part du sac.
            String load = String.format(" masse=%.2f (dont sac %.2f)",
                    PlayerMassTracker.effectiveMass(player),
                    PlayerMassTracker.inventoryMass(player));
            // A null resolution means the player is on no structure. Otherwise it carries the
            // sub-level, how that sub-level was found, and the player's position in plot
            // coordinates.
            PlayerMassTracker.Resolution res = PlayerMassTracker.resolve(player);
            if (res == null) {
                source.sendSystemMessage(Component.literal("§7" + name
                        + " : pas sur une structure —" + load));
                continue;
            }
            source.sendSystemMessage(Component.literal("§a" + name + " : vaisseau "
                    + shortId(res.subLevel().getUniqueId()) + " via " + res.source()
                    + " posPlot=" + fmt(res.plotPos().x, res.plotPos().y, res.plotPos().z) + load));
        }

        // Only the container of the level the command was run from is inspected, so sub-levels in
        // other dimensions are not listed.
        ServerSubLevelContainer container = SubLevelContainer.getContainer(source.getLevel());
        if (container == null) {
            source.sendSystemMessage(Component.literal("§cPas de container Sable dans ce monde"));
            return 1;
        }

        for (ServerSubLevel sub : container.getAllSubLevels()) {
            if (sub == null || sub.isRemoved()) {
                continue;
            }
            MassData mass = sub.getMassTracker();
            StringBuilder line = new StringBuilder()
                    .append("§b").append(shortId(sub.getUniqueId())).append(" : ");
            // If the tracker or its centre of mass is missing, a placeholder is printed instead of
            // numbers.
            if (mass != null && mass.getCenterOfMass() != null) {
                Vector3dc com = mass.getCenterOfMass();
                line.append("masse=").append(String.format("%.2f", mass.getMass()))
                        .append(" CoM=").append(fmt(com.x(), com.y(), com.z()));
            } else {
                line.append("massTracker absent");
            }
            // "+vivants=M (N)" et "+conteneurs=M (N)": affichés seulement s'il y a des entrées.
            UUID subId = sub.getUniqueId();
            // A null UUID passes null to describe, which prints nothing, so the trackers are never
            // queried with a null key. Both trackers return PlayerMassTracker.Entry lists, which
            // is why one helper serves both.
            line.append(describe(subId == null ? null : PlayerMassTracker.entriesFor(subId), "§e+vivants="));
            line.append(describe(subId == null ? null : ContainerMassTracker.entriesFor(subId), "§d+conteneurs="));
            line.append(sub.getLastNetworkedStopped() ? " §c[endormi]" : " §a[actif]");
            source.sendSystemMessage(Component.literal(line.toString()));
        }
        return 1;
    }

    /** Résumé d'une source de masse pour l'affichage: masse totale et nombre d'entrées. */
    private static String describe(@Nullable List<PlayerMassTracker.Entry> entries, String label) {
        // Null and empty lists both give an empty string, so a ship with no contributions gets no
        // label at all.
        if (entries == null || entries.isEmpty()) {
            return "";
        }
        // For example, entries of mass 0.75 and 1.25 give " §e+vivants=2.00 (2)".
        double totalMass = entries.stream().mapToDouble(PlayerMassTracker.Entry::mass).sum();
        return " " + label + String.format("%.2f", totalMass) + " (" + entries.size() + ")";
    }

    private static String shortId(UUID id) {
        // This keeps the first 8 characters of the UUID string, which is its first hex group. A
        // null id prints "null".
        return id == null ? "null" : id.toString().substring(0, 8);
    }

    private static String fmt(double x, double y, double z) {
        // One decimal per axis in the default locale. For example, (1.25, 64, -3.04) gives "(1.3,
        // 64.0, -3.0)" with a dot-decimal locale.
        return String.format("(%.1f, %.1f, %.1f)", x, y, z);
    }

    private WeightCommand() {}
}
