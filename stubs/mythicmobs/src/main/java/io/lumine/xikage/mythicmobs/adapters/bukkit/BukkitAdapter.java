// Stand-in for MythicMobs (not the real plugin): mob types from plugins/MythicMobs/Mobs/*.yml, spawning, threat tables.
package io.lumine.xikage.mythicmobs.adapters.bukkit;

import io.lumine.xikage.mythicmobs.adapters.AbstractEntity;
import io.lumine.xikage.mythicmobs.adapters.AbstractLocation;
import io.lumine.xikage.mythicmobs.adapters.AbstractWorld;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static AbstractWorld adapt(World world) { return new AbstractWorld(world); }

    public static AbstractEntity adapt(Entity entity) { return new AbstractEntity(entity); }

    public static Location adapt(AbstractLocation l) { return new Location(l.getWorld().getBukkitWorld(), l.getX(), l.getY(), l.getZ()); }
}
