// Stand-in of the Paper server API, not the real server: whoever runs a command.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    boolean hasPermission(String permission);

    void sendMessage(Component message);
}
