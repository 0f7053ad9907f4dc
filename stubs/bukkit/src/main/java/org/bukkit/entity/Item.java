// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}
