/*
 * Typed view of the plugin config, reading the ecosystem id, the display name and the
 * platform-details flag. A missing or invalid id and a blank name are replaced with fixed
 * defaults, so the rest of the core never sees bad values here.
 */
package org.zenvavan.lab.core.internal;

import org.bukkit.configuration.file.FileConfiguration;
import org.zenvavan.lab.core.api.LabIds;

public record LabSettings(
        String ecosystemId,
        String displayName,
        boolean showPlatformDetails
) {

    private static final String DEFAULT_ECOSYSTEM_ID = "zenvavan-lab";
    private static final String DEFAULT_DISPLAY_NAME = "Zenvavan Lab";

    public static LabSettings from(FileConfiguration config) {
        // The platform-details flag defaults to true when its key is absent.
        return fromValues(
                config.getString("ecosystem.id"),
                config.getString("ecosystem.display-name"),
                config.getBoolean("diagnostics.show-platform-details", true)
        );
    }

    public static LabSettings fromValues(String ecosystemId, String displayName, boolean showPlatformDetails) {
        // Valid ids come back lowercased, e.g. "My-Lab" becomes "my-lab".
        String safeEcosystemId = normalizePluginId(ecosystemId, DEFAULT_ECOSYSTEM_ID);
        String safeDisplayName = displayName == null || displayName.isBlank()
                ? DEFAULT_DISPLAY_NAME
                : displayName.trim();
        return new LabSettings(safeEcosystemId, safeDisplayName, showPlatformDetails);
    }

    /**
     * A blank or malformed value yields the fallback, e.g. "x" is too short and gives
     * "zenvavan-lab".
     */
    private static String normalizePluginId(String value, String fallback) {
        try {
            return LabIds.requirePluginId(value == null ? fallback : value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
