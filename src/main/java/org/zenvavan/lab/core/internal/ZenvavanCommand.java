/*
 * Handles the zenvavan command and its tab completion. Every use needs the base permission. The
 * first argument picks a subcommand without regard to case, and no argument or an unknown one
 * shows help. Status and reload check their own permissions when run, when listed in help, and
 * when offered in completion; about and plugins need only the base permission. Output is built as
 * coloured Adventure components through the small title, line and muted helpers.
 */
package org.zenvavan.lab.core.internal;

import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.zenvavan.lab.core.ZenvavanCorePlugin;
import org.zenvavan.lab.core.api.LabHealthSnapshot;
import org.zenvavan.lab.core.api.LabHealthStatus;
import org.zenvavan.lab.core.api.LabPluginDescriptor;
import org.zenvavan.lab.core.api.LabRegistry;

public final class ZenvavanCommand implements CommandExecutor, TabCompleter {

    /**
     * Guards every subcommand, including help; the status and reload permissions are checked in
     * addition to this one, not instead of it.
     */
    private static final String BASE_PERMISSION = "zenvavan.core.command";
    private static final String STATUS_PERMISSION = "zenvavan.core.status";
    private static final String RELOAD_PERMISSION = "zenvavan.core.reload";
    /**
     * Completion candidates in display order; "help" is not offered, although typing it shows help
     * through the default branch.
     */
    private static final List<String> SUBCOMMANDS = List.of("about", "plugins", "status", "reload");

    private final ZenvavanCorePlugin plugin;
    private final LabRegistry registry;

    public ZenvavanCommand(ZenvavanCorePlugin plugin, LabRegistry registry) {
        this.plugin = plugin;
        this.registry = registry;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission(BASE_PERMISSION)) {
            deny(sender);
            // Returning true stops Bukkit from also printing the usage text from plugin.yml.
            return true;
        }

        // No arguments, or any word not matched below such as "/zenvavan foo", falls through to
        // help.
        String subcommand = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);
        switch (subcommand) {
            case "about" -> about(sender);
            case "plugins" -> plugins(sender);
            case "status" -> status(sender);
            case "reload" -> reload(sender);
            default -> help(sender, label);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; later arguments, and senders without the base
        // permission, get an empty list.
        if (args.length != 1 || !sender.hasPermission(BASE_PERMISSION)) {
            return List.of();
        }

        // Matches by prefix after lowercasing, so "RE" offers "reload" only when the sender holds
        // the reload permission.
        String prefix = args[0].toLowerCase(Locale.ROOT);
        return SUBCOMMANDS.stream()
                .filter(subcommand -> subcommand.startsWith(prefix))
                .filter(subcommand -> canUse(sender, subcommand))
                .toList();
    }

    private void help(CommandSender sender, String label) {
        title(sender, plugin.settings().displayName());
        line(sender, "/" + label + " about", "Version and ecosystem identity.");
        line(sender, "/" + label + " plugins", "Registered lab plugins.");
        // Status and reload lines appear only to senders who could run them, matching canUse.
        if (sender.hasPermission(STATUS_PERMISSION)) {
            line(sender, "/" + label + " status", "Health diagnostics.");
        }
        if (sender.hasPermission(RELOAD_PERMISSION)) {
            line(sender, "/" + label + " reload", "Reload configuration.");
        }
    }

    private void about(CommandSender sender) {
        LabPluginDescriptor core = registry.corePlugin();
        title(sender, core.name());
        line(sender, "Version", core.version());
        // The ecosystem id comes from config, while name, version and description come from the
        // descriptor built at enable, so only the ecosystem id changes on reload.
        line(sender, "Ecosystem", plugin.settings().ecosystemId());
        line(sender, "Description", core.description());
    }

    private void plugins(CommandSender sender) {
        var plugins = registry.plugins();
        title(sender, "Registered plugins (" + plugins.size() + ")");
        for (LabPluginDescriptor descriptor : plugins) {
            line(sender, descriptor.id(), descriptor.name() + " " + descriptor.version());
        }
    }

    private void status(CommandSender sender) {
        // Checked again here because the dispatcher enforced only the base permission.
        if (!sender.hasPermission(STATUS_PERMISSION)) {
            deny(sender);
            return;
        }

        // Runs every registered check before anything is printed.
        var snapshots = registry.healthSnapshots();
        title(sender, "Health checks (" + snapshots.size() + ")");
        if (snapshots.isEmpty()) {
            muted(sender, "No health checks registered.");
            return;
        }

        for (LabHealthSnapshot snapshot : snapshots) {
            NamedTextColor color = statusColor(snapshot.report().status());
            sender.sendMessage(Component.text("[", NamedTextColor.DARK_GRAY)
                    .append(Component.text(snapshot.report().status().name(), color))
                    .append(Component.text("] ", NamedTextColor.DARK_GRAY))
                    .append(Component.text(snapshot.pluginId() + "/" + snapshot.checkId(), NamedTextColor.AQUA))
                    .append(Component.text(" - ", NamedTextColor.DARK_GRAY))
                    .append(Component.text(snapshot.report().summary(), NamedTextColor.GRAY)));

            snapshot.report().details().forEach((key, value) ->
                    muted(sender, "  " + key + ": " + value));
        }
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission(RELOAD_PERMISSION)) {
            deny(sender);
            return;
        }

        // Only the settings are reloaded; the registry, the descriptor and the command wiring stay
        // as they were.
        plugin.reloadLabSettings();
        sender.sendMessage(Component.text("ZenvavanCore configuration reloaded.", NamedTextColor.GREEN));
    }

    private boolean canUse(CommandSender sender, String subcommand) {
        return switch (subcommand) {
            case "status" -> sender.hasPermission(STATUS_PERMISSION);
            case "reload" -> sender.hasPermission(RELOAD_PERMISSION);
            // about, plugins and any other value need no permission beyond the base one.
            default -> true;
        };
    }

    private NamedTextColor statusColor(LabHealthStatus status) {
        // The switch covers every enum constant, so adding a status fails to compile until it gets
        // a colour.
        return switch (status) {
            case OK -> NamedTextColor.GREEN;
            case WARNING -> NamedTextColor.YELLOW;
            case ERROR -> NamedTextColor.RED;
        };
    }

    private void title(CommandSender sender, String text) {
        sender.sendMessage(Component.text(text, NamedTextColor.GOLD));
    }

    private void line(CommandSender sender, String key, String value) {
        sender.sendMessage(Component.text(key, NamedTextColor.AQUA)
                .append(Component.text(": ", NamedTextColor.DARK_GRAY))
                .append(Component.text(value, NamedTextColor.GRAY)));
    }

    private void muted(CommandSender sender, String text) {
        sender.sendMessage(Component.text(text, NamedTextColor.DARK_GRAY));
    }

    private void deny(CommandSender sender) {
        sender.sendMessage(Component.text("You do not have permission to use this command.", NamedTextColor.RED));
    }
}
