// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;

public interface Entity extends Metadatable {
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    World getWorld();
    Location getLocation();
    boolean teleport(Location location);
    List<Entity> getNearbyEntities(double x, double y, double z);
    boolean isDead();
    void remove();
    String getCustomName();
    void setCustomName(String name);
    void setCustomNameVisible(boolean flag);
}
