// Stand-in for MythicMobs (not the real plugin): mob types from plugins/MythicMobs/Mobs/*.yml, spawning, threat tables.
package io.lumine.xikage.mythicmobs.adapters;

import org.bukkit.World;

public class AbstractWorld {
    private final World world;

    public AbstractWorld(World world) { this.world = world; }

    public World getBukkitWorld() { return world; }
}
