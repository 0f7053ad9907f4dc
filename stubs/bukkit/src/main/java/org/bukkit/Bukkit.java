// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private Bukkit() {}

    public static PluginManager getPluginManager() { return CraftServer.get().getPluginManager(); }

    public static BukkitScheduler getScheduler() { return CraftServer.get().getScheduler(); }

    public static Collection<? extends Player> getOnlinePlayers() { return CraftServer.get().getOnlinePlayers(); }

    public static Player getPlayer(UUID uuid) { return CraftServer.get().getPlayer(uuid); }

    public static World getWorld(String name) { return CraftServer.get().getWorld(name); }

    /**
     * The holder is ignored in this stub, unlike Bukkit, where the inventory keeps it as its
     * holder.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(size, title); }
}
