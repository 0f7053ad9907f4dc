// Stand-in for CraftBukkit/NMS v1_12_R1 (not the real server): the host side of the stand-in server.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

/** A player of an offline-mode server: the uuid comes from the name, so it is the same at every join. */
public class CraftPlayer extends CraftLivingEntity implements Player {
    private final String name;
    private final int level;
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory open;

    public CraftPlayer(String name, int level, Location location) {
        super(EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.name = name;
        this.level = level;
    }

    @Override public String getName() { return name; }
    @Override public int getLevel() { return level; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public void addPermission(String permission) { permissions.add(permission); }

    /** The inventory open on the player's screen, or null. */
    public Inventory getOpenInventory() { return open; }

    @Override
    public void sendMessage(String message) { CraftServer.get().print("[" + name + "] " + message); }

    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
        CraftServer.get().print("[" + name + " opens] " + inventory.getTitle() + " (" + inventory.getSize() + " slots)");
    }

    @Override
    public void closeInventory() {
        if (open == null) {
            return;
        }
        Inventory closing = open;
        open = null;
        CraftServer.get().print("[" + name + " closes] " + closing.getTitle());
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
    }

    /** A player is not taken out of the world when killed: the stand-in revives them on the spot. */
    @Override
    public void die() {
        super.die();
        sendMessage("You died.");
        setHealth(getMaxHealth());
    }

    @Override
    public void remove() {
        if (!CraftServer.get().getOnlinePlayers().contains(this)) {
            super.remove();
        }
    }
}
