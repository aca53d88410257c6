/*
 * Identity of a registered plugin: the id is lowercased and validated, name and version must be
 * non-blank, and a null description becomes empty.
 */
package org.zenvavan.lab.core.api;

public record LabPluginDescriptor(
        String id,
        String name,
        String version,
        String description
) {

    public LabPluginDescriptor {
        id = LabIds.requirePluginId(id);
        name = LabIds.requireText(name, "name");
        version = LabIds.requireText(version, "version");
        description = description == null ? "" : description.trim();
    }
}
