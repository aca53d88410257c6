/*
 * Contract for the shared registry of lab plugin descriptors and their health checks, which the
 * core publishes as a Bukkit service and passes out in its ready event.
 */
package org.zenvavan.lab.core.api;

import java.util.Collection;
import java.util.Optional;

public interface LabRegistry {

    LabPluginDescriptor corePlugin();

    boolean registerPlugin(LabPluginDescriptor descriptor);

    boolean unregisterPlugin(String pluginId);

    Optional<LabPluginDescriptor> plugin(String pluginId);

    Collection<LabPluginDescriptor> plugins();

    boolean registerHealthCheck(String pluginId, LabHealthCheck check);

    Collection<LabHealthSnapshot> healthSnapshots();
}
