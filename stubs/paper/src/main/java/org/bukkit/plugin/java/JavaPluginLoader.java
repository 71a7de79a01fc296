// Stand-in for the Bukkit API's org.bukkit.plugin.java.JavaPluginLoader (host side): reads plugin.yml
// from the classpath root (name, main, and each command's usage), creates the main class and
// registers the commands with the server. PluginManager.enablePlugin then calls onEnable.
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Server;
import org.bukkit.command.Command;

public final class JavaPluginLoader {
    private JavaPluginLoader() {
    }

    public static JavaPlugin loadPlugin(Server server) throws IOException, ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, String> top = new HashMap<>();
        Map<String, String> usages = new LinkedHashMap<>();
        var yml = loader.getResourceAsStream("plugin.yml");
        if (yml == null) throw new IOException("plugin.yml not found on the classpath");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(yml, StandardCharsets.UTF_8))) {
            String section = "", command = "";
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank() || line.trim().startsWith("#")) continue;
                int indent = line.length() - line.stripLeading().length();
                String[] kv = line.trim().split(":", 2);
                String value = kv.length < 2 ? "" : kv[1].trim().replaceAll("^([\"'])(.*)\\1$", "$2");
                // A command is any key indented exactly two spaces under commands, and only its
                // usage is kept; unlike Bukkit's YAML parsing, aliases, descriptions and
                // permissions are dropped.
                if (indent == 0) top.put(section = kv[0], value);
                else if (section.equals("commands") && indent == 2) usages.put(command = kv[0], "");
                else if (section.equals("commands") && kv[0].equals("usage")) usages.put(command, value);
            }
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(top.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.name = top.get("name");
        plugin.server = server;
        usages.forEach((name, usage) -> server.registerCommand(new Command(name, usage, plugin)));
        return plugin;
    }
}
