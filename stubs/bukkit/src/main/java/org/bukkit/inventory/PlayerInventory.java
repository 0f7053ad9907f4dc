// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.inventory;

import org.bukkit.Material;

/** A player's 36 slots; the held slot is chosen with setHeldItemSlot. */
public class PlayerInventory extends Inventory {
    private int held;

    public PlayerInventory() { super(36, "Inventory"); }

    public void setHeldItemSlot(int slot) { held = slot; }

    /** An AIR stack, never null, when the hand is empty, as on a real server. */
    @Deprecated
    public ItemStack getItemInHand() { return getItemInMainHand(); }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public void setItemInMainHand(ItemStack item) { setItem(held, item); }
}
