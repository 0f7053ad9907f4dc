// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;

public interface LivingEntity extends Entity {
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
    void setMaxHealth(double health);
    EntityEquipment getEquipment();
    void setRemoveWhenFarAway(boolean remove);
}
