// Stand-in for CraftBukkit/NMS v1_12_R1 (not the real server): the host side of the stand-in server.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftMonster;

/** The handle of a mob that can walk on its own. */
public class EntityInsentient extends Entity {
    private final NavigationAbstract navigation;

    public EntityInsentient(CraftMonster mob) {
        super(mob);
        navigation = new NavigationAbstract(mob);
    }

    public NavigationAbstract getNavigation() { return navigation; }
}
