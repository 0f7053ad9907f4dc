// Stand-in for CraftBukkit/NMS v1_12_R1 (not the real server): the host side of the stand-in server.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;

public abstract class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20;
    private double maxHealth = 20;
    private final EntityEquipment equipment = new EntityEquipment();

    protected CraftLivingEntity(EntityType type, UUID uuid, Location location) { super(type, uuid, location); }

    @Override public double getHealth() { return health; }
    @Override public double getMaxHealth() { return maxHealth; }
    @Override public EntityEquipment getEquipment() { return equipment; }
    @Override public void setRemoveWhenFarAway(boolean remove) {}

    @Override
    public void setHealth(double health) { this.health = Math.max(0, Math.min(health, maxHealth)); }

    @Override
    public void setMaxHealth(double maxHealth) {
        this.maxHealth = maxHealth;
        health = Math.min(health, maxHealth);
    }

    /** What is left of a hit after its event: takes the health away, and at 0 the entity dies. */
    public void damage(double amount) {
        if (isDead()) {
            return;
        }
        health = Math.max(0, health - amount);
        if (health <= 0) {
            die();
        }
    }

    /** Raises EntityDeathEvent, then takes the entity out of the world. */
    public void die() {
        health = 0;
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
        remove();
    }

    @Override
    public String toString() { return super.toString() + String.format(" health %.1f/%.1f", health, maxHealth); }
}
