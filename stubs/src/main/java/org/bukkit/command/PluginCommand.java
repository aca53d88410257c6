// Stand-in of the Paper server API, not the real server: a command that a plugin.yml declares,
// run by the executor and completed by the tab completer that the plug-in sets.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /**
     * False when no executor is set or the executor does not handle the line.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit first tests the command's plugin.yml permission; this does not.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    /**
     * Empty when no tab completer is set or it offers nothing.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = tabCompleter == null ? null : tabCompleter.onTabComplete(sender, this, alias, args);
        return completions == null ? List.of() : completions;
    }
}
