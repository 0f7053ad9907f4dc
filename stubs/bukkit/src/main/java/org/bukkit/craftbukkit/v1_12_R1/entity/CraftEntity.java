// Stand-in for CraftBukkit/NMS v1_12_R1 (not the real server): the host side of the stand-in server.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public abstract class CraftEntity implements Entity {
    private static int nextId = 1;
    private final int id = nextId++;
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    private boolean dead;
    private String customName;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    protected CraftEntity(EntityType type, UUID uuid, Location location) {
        this.type = type;
        this.uuid = uuid;
        this.location = location.clone();
        location.getWorld().addEntity(this);
    }

    /**
     * Builds a new wrapper on every call, whereas CraftBukkit hands back the one server entity it
     * holds, so two handles here are never the same object.
     */
    public net.minecraft.server.v1_12_R1.Entity getHandle() { return new net.minecraft.server.v1_12_R1.Entity(this); }

    /** Called by the world once a tick. */
    public void tick() {}

    @Override public UUID getUniqueId() { return uuid; }
    @Override public int getEntityId() { return id; }
    @Override public EntityType getType() { return type; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public boolean isDead() { return dead; }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) { customName = name; }
    /**
     * Ignores the flag, where CraftBukkit stores it on the server entity.
     */
    @Override public void setCustomNameVisible(boolean flag) {}

    /**
     * Always succeeds and fires no event, where CraftBukkit can refuse, for instance for a dead
     * entity.
     */
    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    @Override
    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().getEntities().stream().filter(e -> e != this && !e.isDead()
                && Math.abs(e.getLocation().getX() - location.getX()) <= x
                && Math.abs(e.getLocation().getY() - location.getY()) <= y
                && Math.abs(e.getLocation().getZ() - location.getZ()) <= z).collect(Collectors.toList());
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> list = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        list.add(value);
    }

    @Override public List<MetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }

    @Override public boolean hasMetadata(String key) { return !getMetadata(key).isEmpty(); }

    @Override
    public void removeMetadata(String key, Plugin owner) {
        if (metadata.containsKey(key)) {
            metadata.get(key).removeIf(v -> v.getOwningPlugin() == owner);
        }
    }

    @Override
    public String toString() {
        return id + " " + type + (customName == null ? "" : " \"" + customName + "\"") + " at " + location;
    }
}
