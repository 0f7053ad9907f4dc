// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Knows the loaded plugins and hands each event to the @EventHandler methods that take it, by priority. */
public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler info;

        Handler(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.info = method.getAnnotation(EventHandler.class);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are scanned, so a private or package-level
        // @EventHandler is skipped; Bukkit also scans the class's declared methods and registers
        // those.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, m));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.info.priority()));
    }

    /** Runs every handler whose parameter type takes the event; a handler's exception is logged, as a server does. */
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (h.info.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                h.plugin.getLogger().severe("Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin.getName());
                cause.printStackTrace();
            }
        }
    }

    public void addPlugin(JavaPlugin plugin) { plugins.put(plugin.getName(), plugin); }

    public List<JavaPlugin> getPlugins() { return new ArrayList<>(plugins.values()); }

    public boolean isPluginEnabled(String name) {
        Plugin p = plugins.get(name);
        return p != null && p.isEnabled();
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            plugin.getLogger().severe("Error while enabling " + plugin.getName());
            e.printStackTrace();
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getName());
        try {
            plugin.onDisable();
        } finally {
            plugin.setEnabled(false);
            // Only the plugin's handlers are dropped here; its scheduler tasks keep running, while
            // Bukkit's disablePlugin also cancels them.
            handlers.removeIf(h -> h.plugin == plugin);
        }
    }
}
