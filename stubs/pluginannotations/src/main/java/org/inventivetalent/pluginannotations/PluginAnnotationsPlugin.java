// Stand-in for PluginAnnotations (not the real library): registers @Command methods with the stand-in server.
package org.inventivetalent.pluginannotations;

import org.bukkit.plugin.java.JavaPlugin;

/** The library as a plugin of its own, so that plugins can depend on it; it has nothing to enable. */
public class PluginAnnotationsPlugin extends JavaPlugin {
}
