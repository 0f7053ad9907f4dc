// Stand-in for CraftBukkit/NMS v1_12_R1 (not the real server): the host side of the stand-in server.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftMonster;

public class NavigationAbstract {
    private final CraftMonster mob;

    NavigationAbstract(CraftMonster mob) { this.mob = mob; }

    /** Sets the mob walking to x, y, z at the given speed; the world moves it a step each tick. */
    public boolean a(double x, double y, double z, double speed) {
        mob.walkTo(x, y, z, speed);
        return true;
    }
}
