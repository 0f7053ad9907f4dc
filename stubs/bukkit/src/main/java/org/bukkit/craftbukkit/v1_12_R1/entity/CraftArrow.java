// Stand-in for CraftBukkit/NMS v1_12_R1 (not the real server): the host side of the stand-in server.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class CraftArrow extends CraftEntity implements Arrow {
    private final LivingEntity shooter;

    public CraftArrow(LivingEntity shooter) {
        super(EntityType.ARROW, UUID.randomUUID(), shooter.getLocation());
        this.shooter = shooter;
    }

    @Override public LivingEntity getShooter() { return shooter; }
}
