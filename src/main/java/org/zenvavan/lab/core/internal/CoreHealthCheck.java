/*
 * Built-in health check that reports the core as online. It lists the ecosystem id, the number of
 * registered plugins and the Java version, plus the server name and version when the settings
 * allow it.
 */
package org.zenvavan.lab.core.internal;

import java.util.LinkedHashMap;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.zenvavan.lab.core.api.LabHealthCheck;
import org.zenvavan.lab.core.api.LabHealthReport;
import org.zenvavan.lab.core.api.LabRegistry;

public final class CoreHealthCheck implements LabHealthCheck {

    private final LabRegistry registry;
    private final Supplier<LabSettings> settings;

    public CoreHealthCheck(LabRegistry registry, Supplier<LabSettings> settings) {
        this.registry = registry;
        this.settings = settings;
    }

    @Override
    public String id() {
        return "core-runtime";
    }

    @Override
    public LabHealthReport check() {
        // Settings are read once per run, so a reload during the check cannot mix old and new
        // values.
        LabSettings currentSettings = settings.get();
        var details = new LinkedHashMap<String, String>();
        details.put("ecosystem.id", currentSettings.ecosystemId());
        details.put("registered.plugins", Integer.toString(registry.plugins().size()));
        details.put("java.version", System.getProperty("java.version", "unknown"));

        if (currentSettings.showPlatformDetails()) {
            details.put("server.name", Bukkit.getName());
            details.put("server.version", Bukkit.getVersion());
        }

        // This check always reports OK; if it throws, the registry turns the failure into an ERROR
        // snapshot instead.
        return LabHealthReport.ok("Core runtime is online", details);
    }
}
