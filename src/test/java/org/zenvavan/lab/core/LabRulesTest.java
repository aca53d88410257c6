/*
 * Checks the core rules beneath the commands. LabIds normalizes plugin ids and validates check
 * ids. LabRegistryImpl refuses duplicates, refuses checks for unknown plugins, and refuses to drop
 * the core plugin; removing a plugin also removes its checks. LabSettings falls back to defaults
 * for bad values, and LabHealthReport cleans up its summary and details. The check helper from
 * ZenvavanCorePluginTest gives a check an explicit id, while a bare lambda or anonymous class uses
 * the default id.
 */
package org.zenvavan.lab.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zenvavan.lab.core.ZenvavanCorePluginTest.check;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zenvavan.lab.core.api.LabHealthCheck;
import org.zenvavan.lab.core.api.LabHealthReport;
import org.zenvavan.lab.core.api.LabHealthSnapshot;
import org.zenvavan.lab.core.api.LabHealthStatus;
import org.zenvavan.lab.core.api.LabIds;
import org.zenvavan.lab.core.api.LabPluginDescriptor;
import org.zenvavan.lab.core.internal.LabRegistryImpl;
import org.zenvavan.lab.core.internal.LabSettings;

class LabRulesTest {

    @Test
    void labIdsNormalizePluginIdsKeepCheckIdCaseAndRefuseBadText() {
        // Plugin ids come back trimmed and lower-cased, so " My-Lab " and "my-lab" name the same
        // plugin.
        assertEquals("my-lab", LabIds.requirePluginId(" My-Lab "));
        assertEquals("abc", LabIds.requirePluginId("abc"));
        assertEquals("a".repeat(64), LabIds.requirePluginId("a".repeat(64)));
        // Together with the accepted cases, these set the bounds: 3 to 64 characters, no leading
        // digit, no inner space, and blank or null is refused.
        for (String bad : new String[] {"ab", "a".repeat(65), "1abc", "my lab", " ", null}) {
            assertThrows(IllegalArgumentException.class, () -> LabIds.requirePluginId(bad), bad);
        }
        // Check ids keep their case, unlike plugin ids.
        assertEquals("Disk", LabIds.requireCheckId("Disk"));
        assertThrows(IllegalArgumentException.class, () -> LabIds.requireCheckId(" "));
    }

    @Test
    void registryRefusesDuplicatesAndUnknownsAndKeepsCore() {
        LabPluginDescriptor core = new LabPluginDescriptor("zenvavan-core", "ZenvavanCore", "1", null);
        LabRegistryImpl registry = new LabRegistryImpl(core);
        LabPluginDescriptor lab = new LabPluginDescriptor("my-lab", "MyLab", "1", null);

        assertTrue(registry.registerPlugin(lab));
        // "MY-LAB" normalizes to the id already taken, so it counts as a duplicate and is refused
        // with false rather than an exception.
        assertFalse(registry.registerPlugin(new LabPluginDescriptor("MY-LAB", "Other", "2", null)));
        // The descriptor given to the constructor is the core and cannot be unregistered.
        assertFalse(registry.unregisterPlugin("zenvavan-core"));
        // A check can only join a plugin that is already registered.
        assertFalse(registry.registerHealthCheck("other-lab", check("disk", () -> LabHealthReport.ok("Fine"))));
        assertTrue(registry.registerHealthCheck("my-lab", check("disk", () -> LabHealthReport.ok("Fine"))));
        assertFalse(registry.registerHealthCheck("my-lab", check("disk", () -> LabHealthReport.ok("Again"))));
        // A malformed check id throws, while a duplicate only returns false.
        assertThrows(IllegalArgumentException.class,
                () -> registry.registerHealthCheck("my-lab", check("-disk", () -> LabHealthReport.ok("Fine"))));
        assertEquals("Fine", registry.healthSnapshots().iterator().next().report().summary());
        // A lambda or anonymous check keeps the default id.
        assertTrue(registry.registerHealthCheck("my-lab", () -> LabHealthReport.ok("Fine")));
        assertTrue(registry.registerHealthCheck("my-lab", new LabHealthCheck() {
            @Override
            public LabHealthReport check() {
                return LabHealthReport.ok("Fine");
            }
        }));
        // The lambda's id is filtered out because it comes from a generated class name. The
        // expected order puts LabRulesTest_1 before disk, which means uppercase 'L' sorts before
        // 'd'.
        assertEquals(List.of("LabRulesTest_1", "disk"),
                registry.healthSnapshots().stream().map(LabHealthSnapshot::checkId).filter(id -> !id.contains("Lambda")).toList());

        // Unregistering takes the un-normalized spelling too, and it also removes the plugin's
        // three checks.
        assertTrue(registry.unregisterPlugin("My-Lab"));
        assertEquals(List.of(core), List.copyOf(registry.plugins()));
        assertTrue(registry.healthSnapshots().isEmpty());
    }

    @Test
    void settingsFallBackToDefaultsAndTrimDisplayName() {
        assertEquals(new LabSettings("zenvavan-lab", "Zenvavan Lab", true), LabSettings.fromValues(null, null, true));
        // "x" is too short to be a plugin id, so both bad values fall back to the defaults instead
        // of throwing.
        assertEquals(new LabSettings("zenvavan-lab", "Zenvavan Lab", false), LabSettings.fromValues("x", " ", false));
        assertEquals(new LabSettings("my-lab", "My Lab", true), LabSettings.fromValues("My-Lab", " My Lab ", true));
    }

    @Test
    void healthReportTrimsSummaryAndEmptiesNullDetails() {
        assertThrows(IllegalArgumentException.class, () -> LabHealthReport.ok(" "));
        assertEquals("Fine", LabHealthReport.ok(" Fine ").summary());
        // Null details become an empty map, so callers never get null from details().
        assertEquals(Map.of(), new LabHealthReport(LabHealthStatus.WARNING, "Slow", null).details());
    }
}
