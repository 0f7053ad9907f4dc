// Stand-in for CraftBukkit/NMS v1_12_R1 (not the real server): the host side of the stand-in server.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;

/** The server-side handle of an entity. */
public class Entity {
    protected final CraftEntity bukkitEntity;

    public Entity(CraftEntity bukkitEntity) { this.bukkitEntity = bukkitEntity; }

    public CraftEntity getBukkitEntity() { return bukkitEntity; }
}
