// Stand-in of the Paper server API, not the real server: the static entry point to the running
// stand-in Server.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    static void setServer(Server server) {
        // Replaces any earlier server; Bukkit refuses redefinition.
        Bukkit.server = server;
    }

    public static ServicesManager getServicesManager() {
        return server.getServicesManager();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static String getName() {
        return server.getName();
    }

    public static String getVersion() {
        return server.getVersion();
    }
}
