// Stand-in for CraftBukkit/NMS v1_12_R1 (not the real server): the host side of the stand-in server.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** An item lying on the ground. */
public class CraftItem extends CraftEntity implements Item {
    private final ItemStack item;

    public CraftItem(ItemStack item, Location location) {
        super(EntityType.DROPPED_ITEM, UUID.randomUUID(), location);
        this.item = item;
    }

    @Override public ItemStack getItemStack() { return item; }

    @Override public String toString() { return super.toString() + " " + item; }
}
