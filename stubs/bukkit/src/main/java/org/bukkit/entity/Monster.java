// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.entity;

public interface Monster extends Creature {
}
