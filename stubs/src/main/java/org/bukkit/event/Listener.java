// Stand-in of the Paper server API, not the real server: marks a class whose @EventHandler
// methods the plug-in manager registers.
package org.bukkit.event;

public interface Listener {
}
