// Stand-in of the Paper server API, not the real server: the command a CommandExecutor is handed.
package org.bukkit.command;

public abstract class Command {
}
