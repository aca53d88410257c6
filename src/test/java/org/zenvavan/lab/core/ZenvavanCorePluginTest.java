/*
 * Runs the plug-in end to end through the org.bukkit Server host. Each test gets a fresh server in
 * a temporary folder, loads the plug-in from the plugin.yml on the test classpath, and enables it.
 * Commands and completions then go through Server.dispatch and Server.tabComplete. Sender records
 * every Component it receives, and run turns those into plain lines so output can be compared as
 * text. The static check helper builds health checks with a chosen id and is shared with
 * LabRulesTest.
 */
package org.zenvavan.lab.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zenvavan.lab.core.api.LabHealthCheck;
import org.zenvavan.lab.core.api.LabHealthReport;
import org.zenvavan.lab.core.api.LabPluginDescriptor;
import org.zenvavan.lab.core.api.LabRegistry;
import org.zenvavan.lab.core.api.LabRegistryReadyEvent;

/**
 * Drives the plug-in through the stand-in server, as the console start does.
 */
class ZenvavanCorePluginTest {

    /**
     * Permission nodes the command checks. BASE gates the command as a whole, and STATUS and
     * RELOAD gate their subcommands on top of it.
     */
    private static final String BASE = "zenvavan.core.command";
    private static final String STATUS = "zenvavan.core.status";
    private static final String RELOAD = "zenvavan.core.reload";
    private static final String DENIED = "You do not have permission to use this command.";

    @TempDir
    Path folder;
    private Server server;
    private JavaPlugin plugin;

    @BeforeEach
    void load() throws Exception {
        // The constructor points Bukkit's static calls at this server. A new one per test keeps
        // services and listeners from one test out of the next.
        server = new Server(folder);
        // Loading creates the main class with its data folder at plugins/NAME under the temporary
        // folder, but does not enable it.
        plugin = server.load(getClass().getClassLoader(), "plugin.yml");
    }

    @Test
    void enableSavesConfigAndPublishesRegistryBeforeReadyEvent() {
        // The listener must be registered before enabling, or the ready event would pass before
        // anyone recorded it.
        List<LabRegistry> ready = listen(plugin);
        server.enable(plugin);

        assertTrue(Files.exists(folder.resolve("plugins/ZenvavanCore/config.yml")));
        LabRegistry registry = Bukkit.getServicesManager().load(LabRegistry.class);
        // The published service must be the very instance the plug-in holds, not a copy.
        assertSame(((ZenvavanCorePlugin) plugin).registry(), registry);
        // Exactly one ready event fired, and it carried the same registry that the services
        // manager now returns.
        assertEquals(List.of(registry), ready);
    }

    @Test
    void enableWithoutCommandLeavesPluginDisabledAndSilent() throws Exception {
        // This description declares no zenvavan command. Enabling must therefore end disabled,
        // with no ready event and no service. setEnabled flips the state before onEnable, so a
        // plug-in that disables itself stays disabled.
        JavaPlugin broken = server.load(getClass().getClassLoader(), "without-command/plugin.yml");
        List<LabRegistry> ready = listen(broken);
        server.enable(broken);

        assertFalse(broken.isEnabled());
        assertTrue(ready.isEmpty());
        assertNull(Bukkit.getServicesManager().load(LabRegistry.class));
    }

    @Test
    void disableRemovesRegistryService() {
        server.enable(plugin);
        // Stopping disables the plug-in, which runs onDisable; the registry service must be
        // unregistered there.
        server.stop();

        assertNull(Bukkit.getServicesManager().load(LabRegistry.class));
    }

    @Test
    void helpShowsStatusAndReloadOnlyWithTheirPermissions() {
        server.enable(plugin);
        List<String> basic = List.of("Zenvavan Lab",
                "/zenvavan about: Version and ecosystem identity.",
                "/zenvavan plugins: Registered lab plugins.");

        assertEquals(basic, run(new Sender(BASE), "zenvavan"));
        List<String> full = new ArrayList<>(basic);
        full.addAll(List.of("/zenvavan status: Health diagnostics.", "/zenvavan reload: Reload configuration."));
        // An unknown subcommand falls back to the help, and the status and reload lines appear
        // only when their permissions are held.
        assertEquals(full, run(new Sender(BASE, STATUS, RELOAD), "zenvavan bogus"));
    }

    @Test
    void aboutShowsCoreDescriptorAndEcosystem() {
        server.enable(plugin);

        // The subcommand name matches regardless of case, and the version is read from plugin.yml
        // rather than hard-coded.
        assertEquals(List.of("ZenvavanCore",
                "Version: " + plugin.getPluginMeta().getVersion(),
                "Ecosystem: zenvavan-lab",
                "Description: Registry of Zenvavan lab plug-ins with health checks."),
                run(new Sender(BASE), "zenvavan ABOUT"));
    }

    @Test
    void pluginsListsCoreAndOthersRegistered() {
        server.enable(plugin);
        Bukkit.getServicesManager().load(LabRegistry.class)
                .registerPlugin(new LabPluginDescriptor("lab-extra", "LabExtra", "2.0", null));

        // The count covers the core plus the one added plugin, and the core is listed first.
        assertEquals(List.of("Registered plugins (2)",
                "zenvavan-core: ZenvavanCore " + plugin.getPluginMeta().getVersion(),
                "lab-extra: LabExtra 2.0"),
                run(new Sender(BASE), "zenvavan plugins"));
    }

    @Test
    void statusSortsChecksReportsFailuresAndColoursStatuses() {
        server.enable(plugin);
        LabRegistry registry = Bukkit.getServicesManager().load(LabRegistry.class);
        registry.registerPlugin(new LabPluginDescriptor("beta-lab", "Beta", "1", null));
        registry.registerPlugin(new LabPluginDescriptor("alpha-lab", "Alpha", "1", null));
        // These three checks cover a warning with details, a check that throws, and a check that
        // returns null.
        registry.registerHealthCheck("beta-lab", check("zeta", () -> LabHealthReport.warning("Slow", Map.of("ms", "900"))));
        registry.registerHealthCheck("beta-lab", check("Broken", () -> {
            throw new IllegalStateException("disk gone");
        }));
        registry.registerHealthCheck("alpha-lab", check("empty", () -> null));
        Sender sender = new Sender(BASE, STATUS);

        List<String> lines = run(sender, "zenvavan status");
        // Indented detail lines are filtered out here. The headers run by plugin id, then by check
        // id: alpha-lab, then beta-lab (Broken before zeta), then the core's own core-runtime
        // check, for four checks in all.
        assertEquals(List.of("Health checks (4)",
                "[ERROR] alpha-lab/empty - Health check failed",
                "[ERROR] beta-lab/Broken - Health check failed",
                "[WARNING] beta-lab/zeta - Slow",
                "[OK] zenvavan-core/core-runtime - Core runtime is online"),
                lines.stream().filter(line -> !line.startsWith("  ")).toList());
        // Indices 2 and 3 are the details under alpha-lab/empty. A Set is compared because the
        // order of exception and message is not fixed. A null report is shown as a
        // NullPointerException.
        assertEquals(Set.of("  exception: java.lang.NullPointerException", "  message: health check returned null"),
                Set.copyOf(lines.subList(2, 4)));
        assertEquals(Set.of("  exception: java.lang.IllegalStateException", "  message: disk gone"),
                Set.copyOf(lines.subList(5, 7)));
        // From index 8 on come the warning's single detail and then the core check.
        // registered.plugins is 3: core, beta-lab and alpha-lab. The server.* lines appear because
        // the default config shows platform details.
        assertEquals(List.of("  ms: 900", "[OK] zenvavan-core/core-runtime - Core runtime is online",
                "  ecosystem.id: zenvavan-lab",
                "  registered.plugins: 3",
                "  java.version: " + System.getProperty("java.version"),
                "  server.name: " + Bukkit.getName(),
                "  server.version: " + Bukkit.getVersion()),
                lines.subList(8, lines.size()));
        // Only status headers start with "[". The colour sits on the first child component, for
        // example red for both ERRORs, yellow for WARNING and green for OK.
        assertEquals(List.of(NamedTextColor.RED, NamedTextColor.RED, NamedTextColor.YELLOW, NamedTextColor.GREEN),
                sender.messages.stream().filter(message -> plain(message).startsWith("["))
                        .map(message -> message.children().get(0).color()).toList());
    }

    @Test
    void reloadReadsEditedConfig() throws Exception {
        server.enable(plugin);
        // The file is rewritten after enabling, so the plug-in sees the new values only once
        // reload runs.
        Files.writeString(folder.resolve("plugins/ZenvavanCore/config.yml"),
                "ecosystem:\n  id: my-lab\n  display-name: My Lab\ndiagnostics:\n  show-platform-details: false\n");
        Sender sender = new Sender(BASE, STATUS, RELOAD);

        assertEquals(List.of("ZenvavanCore configuration reloaded."), run(sender, "zenvavan reload"));
        assertTrue(run(sender, "zenvavan about").contains("Ecosystem: my-lab"));
        // The first help line is the configured display name, so it changes with display-name.
        assertEquals("My Lab", run(sender, "zenvavan").get(0));
        List<String> status = run(sender, "zenvavan status");
        assertTrue(status.contains("  ecosystem.id: my-lab"));
        // With show-platform-details false, every server.* line must be gone.
        assertFalse(status.stream().anyMatch(line -> line.startsWith("  server.")));
    }

    @Test
    void tabCompletionFiltersByPrefixAndPermission() {
        server.enable(plugin);

        // The prefix matches regardless of case, and status is left out because this sender lacks
        // STATUS.
        assertEquals(List.of("reload"), server.tabComplete(new Sender(BASE, RELOAD), "zenvavan RE"));
        // A trailing space makes the last word empty, so every subcommand the sender may use is
        // offered.
        assertEquals(List.of("about", "plugins"), server.tabComplete(new Sender(BASE), "zenvavan "));
        assertEquals(List.of(), server.tabComplete(new Sender(BASE, STATUS), "zenvavan status "));
        // Without BASE, nothing is offered even though the subcommand permissions are held.
        assertEquals(List.of(), server.tabComplete(new Sender(STATUS, RELOAD), "zenvavan "));
    }

    @Test
    void permissionsRefuseSubcommandsWithoutThem() {
        server.enable(plugin);

        for (String line : List.of("zenvavan", "zenvavan about", "zenvavan plugins", "zenvavan status", "zenvavan reload")) {
            // Without BASE, every line, even the bare help, gets the single denial message and
            // nothing else.
            assertEquals(List.of(DENIED), run(new Sender(STATUS, RELOAD), line), line);
        }
        assertEquals(List.of(DENIED), run(new Sender(BASE), "zenvavan status"));
        assertEquals(List.of(DENIED), run(new Sender(BASE), "zenvavan reload"));
    }

    /**
     * The anonymous class overrides id(), so the registry uses this id instead of the default one.
     * The supplier runs on each check() call, which lets a test throw or return null at check
     * time.
     */
    static LabHealthCheck check(String id, Supplier<LabHealthReport> report) {
        return new LabHealthCheck() {
            @Override
            public LabHealthReport check() {
                return report.get();
            }

            @Override
            public String id() {
                return id;
            }
        };
    }

    /**
     * PluginManager finds onReady by reflection and joins it to the handler list of
     * LabRegistryReadyEvent. The returned list is live and fills as events fire.
     */
    private static List<LabRegistry> listen(JavaPlugin owner) {
        List<LabRegistry> ready = new ArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void onReady(LabRegistryReadyEvent event) {
                ready.add(event.registry());
            }
        }, owner);
        return ready;
    }

    private List<String> run(Sender sender, String line) {
        // Clearing first makes the result hold only this line's output, since dispatch delivers
        // its messages before returning.
        sender.messages.clear();
        server.dispatch(sender, line);
        return sender.messages.stream().map(ZenvavanCorePluginTest::plain).toList();
    }

    private static String plain(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(message);
    }

    /**
     * Permissions match by exact name only, so holding STATUS does not imply BASE. Messages stay
     * Components so that tests can inspect colours.
     */
    private static final class Sender implements CommandSender {

        private final Set<String> permissions;
        private final List<Component> messages = new ArrayList<>();

        Sender(String... permissions) {
            this.permissions = Set.of(permissions);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public void sendMessage(Component message) {
            messages.add(message);
        }
    }
}
