// Stand-in of the Paper server, not the real server: a console start that loads the plug-in jar
// named by the first argument, in the server folder named by the second (else the working
// directory), and runs standard input's lines as the console's commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: java org.bukkit.Console PLUGIN.jar [SERVER-FOLDER]");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        Server server = new Server(Path.of(args.length > 1 ? args[1] : "").toAbsolutePath());
        URL jar = Path.of(args[0]).toUri().toURL();
        server.enable(server.load(new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader()), "plugin.yml"));

        // The console holds every permission, as a server console does.
        CommandSender console = new CommandSender() {
            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public void sendMessage(Component message) {
                System.out.println(PlainTextComponentSerializer.plainText().serialize(message));
            }
        };
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null) {
            // A line ending in Tab asks for the completions of what comes before it.
            boolean complete = line.endsWith("\t");
            line = line.stripLeading();
            line = line.startsWith("/") ? line.substring(1) : line;
            if (complete) {
                System.out.println(String.join(" ", server.tabComplete(console, line.substring(0, line.length() - 1))));
            } else if (line.trim().equals("stop")) {
                break;
            } else if (!line.isBlank()) {
                server.dispatch(console, line);
            }
        }
        server.stop();
    }
}
