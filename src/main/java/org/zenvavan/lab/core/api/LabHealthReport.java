/*
 * Immutable result of one health check: a status, a trimmed non-blank summary, and an ordered
 * read-only detail map. The static factories fix the status and leave all validation to the
 * canonical constructor.
 */
package org.zenvavan.lab.core.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public record LabHealthReport(
        LabHealthStatus status,
        String summary,
        Map<String, String> details
) {

    public LabHealthReport {
        status = Objects.requireNonNull(status, "status");
        // A null or blank summary throws IllegalArgumentException, and a summary of "  ok " is
        // stored as "ok".
        summary = requireText(summary, "summary");
        // Null keys or values are rejected, so callers must not pass them; the copy keeps the
        // caller's order.
        var copy = new LinkedHashMap<String, String>();
        (details == null ? Map.<String, String>of() : details).forEach((key, value) ->
                copy.put(Objects.requireNonNull(key, "details key"), Objects.requireNonNull(value, "details value")));
        // Wrapping a private copy means that neither the caller's later edits to its own map nor
        // any holder of the report can change the details.
        details = Collections.unmodifiableMap(copy);
    }

    public static LabHealthReport ok(String summary) {
        return new LabHealthReport(LabHealthStatus.OK, summary, Map.of());
    }

    public static LabHealthReport ok(String summary, Map<String, String> details) {
        return new LabHealthReport(LabHealthStatus.OK, summary, details);
    }

    public static LabHealthReport warning(String summary, Map<String, String> details) {
        return new LabHealthReport(LabHealthStatus.WARNING, summary, details);
    }

    public static LabHealthReport error(String summary, Map<String, String> details) {
        return new LabHealthReport(LabHealthStatus.ERROR, summary, details);
    }

    private static String requireText(String value, String fieldName) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(fieldName + " must not be blank");
        }
        return value.trim();
    }
}
