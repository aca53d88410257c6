// Stand-in of the Paper server API, not the real server: the one priority that the plug-in
// registers with.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
