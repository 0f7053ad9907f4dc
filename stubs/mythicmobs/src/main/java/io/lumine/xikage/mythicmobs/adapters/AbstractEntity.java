// Stand-in for MythicMobs (not the real plugin): mob types from plugins/MythicMobs/Mobs/*.yml, spawning, threat tables.
package io.lumine.xikage.mythicmobs.adapters;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/** An entity as MythicMobs sees it; two of them are equal when they wrap the same entity. */
public class AbstractEntity {
    private final Entity entity;

    public AbstractEntity(Entity entity) { this.entity = entity; }

    public Entity getBukkitEntity() { return entity; }

    public void setMaxHealth(double health) { ((LivingEntity) entity).setMaxHealth(health); }

    public void setHealth(double health) { ((LivingEntity) entity).setHealth(health); }

    @Override
    public boolean equals(Object o) { return o instanceof AbstractEntity && ((AbstractEntity) o).entity.getUniqueId().equals(entity.getUniqueId()); }

    @Override
    public int hashCode() { return entity.getUniqueId().hashCode(); }
}
