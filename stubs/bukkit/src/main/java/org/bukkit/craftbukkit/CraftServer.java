// Stand-in for CraftBukkit (not the real server): the host side of the stand-in server.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: loads every plugin.yml on the class path in depend order, keeps the one world,
 * the online players, the commands and the console verbs that plugins add, and runs the ticks.
 */
public class CraftServer {
    private static CraftServer instance;
    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<String, BiConsumer<CommandSender, String[]>> commands = new LinkedHashMap<>();
    private final Map<String, BiConsumer<String[], String>> verbs = new LinkedHashMap<>();
    private final Map<String, String> usages = new LinkedHashMap<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());

    private CraftServer(File root) { this.root = root; }

    public static CraftServer get() { return instance; }

    /** Makes the server with root as its folder (plugins/<name>/ below it), then loads and enables the plugins. */
    public static CraftServer start(File root) throws IOException {
        instance = new CraftServer(root);
        instance.loadPlugins();
        return instance;
    }

    @SuppressWarnings("unchecked")
    private void loadPlugins() throws IOException {
        Map<String, Map<String, Object>> found = new LinkedHashMap<>();
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            try (InputStream in = url.openStream()) {
                Map<String, Object> desc = new Yaml().load(in);
                found.put(String.valueOf(desc.get("name")), desc);
            }
        }
        List<String> order = new ArrayList<>();
        for (String name : found.keySet()) {
            order(name, found, order, new ArrayList<>());
        }
        for (String name : order) {
            try {
                JavaPlugin plugin = Class.forName((String) found.get(name).get("main")).asSubclass(JavaPlugin.class)
                        .getDeclaredConstructor().newInstance();
                plugin.initialize(name);
                pluginManager.addPlugin(plugin);
                pluginManager.enablePlugin(plugin);
            } catch (ReflectiveOperationException | LinkageError e) {
                System.err.println("Could not load plugin " + name + ": " + e);
            }
        }
    }

    /** Puts name after all that it depends on; a plugin whose dependency is missing is left out. */
    @SuppressWarnings("unchecked")
    private boolean order(String name, Map<String, Map<String, Object>> found, List<String> order, List<String> path) {
        if (order.contains(name)) {
            return true;
        }
        if (!found.containsKey(name) || path.contains(name)) {
            return false;
        }
        path.add(name);
        List<String> depend = (List<String>) found.get(name).getOrDefault("depend", List.of());
        for (String d : depend) {
            if (!order(d, found, order, path)) {
                System.err.println("Could not load plugin " + name + ": it depends on " + d);
                return false;
            }
        }
        order.add(name);
        return true;
    }

    public File getRoot() { return root; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public World getWorld() { return world; }
    public Collection<CraftPlayer> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public CraftPlayer getPlayer(String name) { return players.get(name); }

    /** The online player named on a console line; an unknown name is the line's mistake. */
    public CraftPlayer consolePlayer(String name) {
        CraftPlayer p = players.get(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return p;
    }

    public CraftPlayer getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public CraftPlayer join(String name, int level) {
        CraftPlayer p = new CraftPlayer(name, level, new Location(world, 0, 64, 0));
        players.put(name, p);
        print("[server] " + name + " joined (level " + level + ")");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        p.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p.getName());
        p.remove();
        print("[server] " + p.getName() + " left");
    }

    /** How a plugin's command reaches the server (the stand-in PluginAnnotations registers through it). */
    public void registerCommand(String name, BiConsumer<CommandSender, String[]> handler) { commands.put(name.toLowerCase(), handler); }

    /** Runs a command line ("name arg arg"); false when no plugin has that command. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        BiConsumer<CommandSender, String[]> handler = commands.get(words[0].toLowerCase());
        if (handler == null) {
            return false;
        }
        handler.accept(sender, java.util.Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** Lets a stand-in plugin add a console verb (MessageHub adds what a client does); it gets the words and the whole line. */
    public void addVerb(String verb, String usage, BiConsumer<String[], String> run) {
        verbs.put(verb, run);
        usages.put(verb, usage);
    }

    public Map<String, BiConsumer<String[], String>> getVerbs() { return verbs; }
    public Map<String, String> getUsages() { return usages; }

    public void tick() {
        scheduler.tick();
        world.tick();
    }

    /** A line for whoever watches the console; kept too, so that a test can read what was printed. */
    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public List<String> getOutput() { return output; }

    /** Disables the plugins, the last enabled first. */
    public void stop() {
        List<JavaPlugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        for (JavaPlugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
            scheduler.cancelTasks(plugin);
        }
    }
}
