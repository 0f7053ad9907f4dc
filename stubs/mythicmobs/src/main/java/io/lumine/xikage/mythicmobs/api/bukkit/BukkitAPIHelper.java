// Stand-in for MythicMobs (not the real plugin): mob types from plugins/MythicMobs/Mobs/*.yml, spawning, threat tables.
package io.lumine.xikage.mythicmobs.api.bukkit;

import io.lumine.xikage.mythicmobs.mobs.MobManager;
import io.lumine.xikage.mythicmobs.mobs.MythicMob;

import org.bukkit.entity.Entity;

public class BukkitAPIHelper {
    private final MobManager mobs;

    public BukkitAPIHelper(MobManager mobs) { this.mobs = mobs; }

    /** The mob type of that name, or null. */
    public MythicMob getMythicMob(String name) { return mobs.getMythicMob(name); }

    /** True while the entity is a registered active mob. */
    public boolean isMythicMob(Entity entity) { return mobs.getActiveMob(entity) != null; }
}
