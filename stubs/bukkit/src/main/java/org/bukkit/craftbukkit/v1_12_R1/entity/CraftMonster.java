// Stand-in for CraftBukkit/NMS v1_12_R1 (not the real server): the host side of the stand-in server.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;

import net.minecraft.server.v1_12_R1.EntityInsentient;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;

/** A mob: it keeps a target and walks where its navigation sends it, a step each tick. */
public class CraftMonster extends CraftLivingEntity implements Monster {
    private final EntityInsentient handle = new EntityInsentient(this);
    private LivingEntity target;
    private Location walkTo;
    private double speed;

    public CraftMonster(EntityType type, Location location) { super(type, UUID.randomUUID(), location); }

    @Override public EntityInsentient getHandle() { return handle; }
    @Override public void setTarget(LivingEntity target) { this.target = target; }
    @Override public LivingEntity getTarget() { return target; }

    public void walkTo(double x, double y, double z, double speed) {
        walkTo = new Location(getWorld(), x, y, z);
        this.speed = speed;
    }

    @Override
    public void tick() {
        if (walkTo == null) {
            return;
        }
        Location at = getLocation();
        double distance = at.distance(walkTo);
        // Walks a straight line with no pathfinding, blocks or gravity: speed 2 gives steps of
        // 0.5, so from 3 blocks away the mob arrives on the sixth tick.
        double step = 0.25 * speed;
        if (distance <= step) {
            teleport(walkTo);
            walkTo = null;
            return;
        }
        at.setX(at.getX() + (walkTo.getX() - at.getX()) * step / distance);
        at.setY(at.getY() + (walkTo.getY() - at.getY()) * step / distance);
        at.setZ(at.getZ() + (walkTo.getZ() - at.getZ()) * step / distance);
        teleport(at);
    }

    @Override
    public String toString() { return super.toString() + (target == null ? "" : " target " + target.getEntityId()); }
}
