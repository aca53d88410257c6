/*
 * In-memory registry keyed by normalized plugin id, holding descriptors and, for each plugin,
 * health checks keyed by check id. The core descriptor is added at construction and cannot be
 * unregistered. Methods that change or look up entries synchronize on the instance.
 * healthSnapshots copies the checks under the lock, then runs them outside it, so a slow check
 * does not block registration. It returns the results sorted by plugin id, then check id. A check
 * that throws or returns null becomes an ERROR snapshot instead of breaking the whole listing.
 */
package org.zenvavan.lab.core.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.zenvavan.lab.core.api.LabHealthCheck;
import org.zenvavan.lab.core.api.LabHealthReport;
import org.zenvavan.lab.core.api.LabHealthSnapshot;
import org.zenvavan.lab.core.api.LabIds;
import org.zenvavan.lab.core.api.LabPluginDescriptor;
import org.zenvavan.lab.core.api.LabRegistry;

public final class LabRegistryImpl implements LabRegistry {

    private final LabPluginDescriptor corePlugin;
    private final Map<String, LabPluginDescriptor> plugins = new LinkedHashMap<>();
    /**
     * The outer key is the plugin id and the inner key is the check id. An inner map is created at
     * the first registration for its plugin and dropped together with that plugin.
     */
    private final Map<String, Map<String, LabHealthCheck>> healthChecks = new LinkedHashMap<>();

    public LabRegistryImpl(LabPluginDescriptor corePlugin) {
        this.corePlugin = Objects.requireNonNull(corePlugin, "corePlugin");
        plugins.put(corePlugin.id(), corePlugin);
    }

    @Override
    public LabPluginDescriptor corePlugin() {
        return corePlugin;
    }

    @Override
    public synchronized boolean registerPlugin(LabPluginDescriptor descriptor) {
        Objects.requireNonNull(descriptor, "descriptor");
        // descriptor.id() is already lowercased by the record, so "Foo-Bar" and "foo-bar" collide
        // here.
        if (plugins.containsKey(descriptor.id())) {
            return false;
        }
        plugins.put(descriptor.id(), descriptor);
        return true;
    }

    @Override
    public synchronized boolean unregisterPlugin(String pluginId) {
        String normalized = LabIds.requirePluginId(pluginId);
        // The core entry is permanent, so this returns false for it even though it is registered.
        if (corePlugin.id().equals(normalized)) {
            return false;
        }
        // Checks are removed with their plugin, so re-registering the same id starts with no
        // checks.
        healthChecks.remove(normalized);
        return plugins.remove(normalized) != null;
    }

    @Override
    public synchronized Optional<LabPluginDescriptor> plugin(String pluginId) {
        return Optional.ofNullable(plugins.get(LabIds.requirePluginId(pluginId)));
    }

    @Override
    public synchronized Collection<LabPluginDescriptor> plugins() {
        // Returns a copy so callers can iterate without holding the lock; the order follows
        // registration, with the core first.
        return List.copyOf(plugins.values());
    }

    @Override
    public synchronized boolean registerHealthCheck(String pluginId, LabHealthCheck check) {
        String normalized = LabIds.requirePluginId(pluginId);
        Objects.requireNonNull(check, "check");
        if (!plugins.containsKey(normalized)) {
            return false;
        }

        // The check's own id is validated here, so a malformed id throws IllegalArgumentException
        // rather than returning false.
        String checkId = LabIds.requireCheckId(check.id());
        Map<String, LabHealthCheck> pluginChecks = healthChecks.computeIfAbsent(normalized, ignored -> new LinkedHashMap<>());
        if (pluginChecks.containsKey(checkId)) {
            return false;
        }
        pluginChecks.put(checkId, check);
        return true;
    }

    @Override
    public Collection<LabHealthSnapshot> healthSnapshots() {
        return healthChecksSnapshot().stream()
                .map(this::evaluate)
                .sorted(Comparator
                        .comparing(LabHealthSnapshot::pluginId)
                        .thenComparing(LabHealthSnapshot::checkId))
                .toList();
    }

    private synchronized List<OwnedHealthCheck> healthChecksSnapshot() {
        List<OwnedHealthCheck> snapshot = new ArrayList<>();
        for (Map.Entry<String, Map<String, LabHealthCheck>> pluginEntry : healthChecks.entrySet()) {
            for (Map.Entry<String, LabHealthCheck> checkEntry : pluginEntry.getValue().entrySet()) {
                snapshot.add(new OwnedHealthCheck(pluginEntry.getKey(), checkEntry.getKey(), checkEntry.getValue()));
            }
        }
        return snapshot;
    }

    private LabHealthSnapshot evaluate(OwnedHealthCheck ownedCheck) {
        try {
            // requireNonNull turns a null report into a NullPointerException, so it takes the same
            // ERROR path as a check that throws.
            LabHealthReport report = Objects.requireNonNull(ownedCheck.check().check(), "health check returned null");
            return new LabHealthSnapshot(ownedCheck.pluginId(), ownedCheck.checkId(), report);
        } catch (RuntimeException exception) {
            // Map.of rejects null values, hence the empty string for exceptions that have no
            // message.
            Map<String, String> details = Map.of(
                    "exception", exception.getClass().getName(),
                    "message", Optional.ofNullable(exception.getMessage()).orElse("")
            );
            return new LabHealthSnapshot(
                    ownedCheck.pluginId(),
                    ownedCheck.checkId(),
                    LabHealthReport.error("Health check failed", details)
            );
        }
    }

    private record OwnedHealthCheck(String pluginId, String checkId, LabHealthCheck check) {
    }
}
