/*
 * Validates and normalizes plugin ids and check ids. Both are trimmed, and plugin ids are also
 * lowercased. A value that fails its pattern throws IllegalArgumentException, and the message
 * names the pattern and the original value.
 */
package org.zenvavan.lab.core.api;

import java.util.Locale;
import java.util.regex.Pattern;

public final class LabIds {

    /**
     * Three to sixty-four characters, starting with a lowercase letter, e.g. "zenvavan-core" is
     * thirteen.
     */
    private static final Pattern PLUGIN_ID_PATTERN = Pattern.compile("[a-z][a-z0-9_.-]{2,63}");
    /**
     * Check ids keep their case and need only two characters, so "ok" passes here but would fail
     * as a plugin id.
     */
    private static final Pattern CHECK_ID_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_.-]{1,63}");

    private LabIds() {
    }

    public static String requirePluginId(String value) {
        // Lowercased before matching, so "Zenvavan-Core" is accepted as "zenvavan-core".
        String normalized = requireText(value, "pluginId").toLowerCase(Locale.ROOT);
        if (!PLUGIN_ID_PATTERN.matcher(normalized).matches()) {
            throw new IllegalArgumentException("pluginId must match " + PLUGIN_ID_PATTERN.pattern() + ": " + value);
        }
        return normalized;
    }

    public static String requireCheckId(String value) {
        String normalized = requireText(value, "checkId");
        if (!CHECK_ID_PATTERN.matcher(normalized).matches()) {
            throw new IllegalArgumentException("checkId must match " + CHECK_ID_PATTERN.pattern() + ": " + value);
        }
        return normalized;
    }

    /**
     * Package-private so that LabPluginDescriptor can reuse it for name and version.
     */
    static String requireText(String value, String fieldName) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(fieldName + " must not be blank");
        }
        return value.trim();
    }
}
