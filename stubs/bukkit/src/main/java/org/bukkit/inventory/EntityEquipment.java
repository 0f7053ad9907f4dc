// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.inventory;

public class EntityEquipment {
    private final ItemStack[] worn = new ItemStack[5];

    public void setHelmet(ItemStack item) { worn[0] = item; }
    public void setChestplate(ItemStack item) { worn[1] = item; }
    public void setLeggings(ItemStack item) { worn[2] = item; }
    public void setBoots(ItemStack item) { worn[3] = item; }
    @Deprecated
    public void setItemInHand(ItemStack item) { worn[4] = item; }
    // Drop chances matter only when a mob dies with its gear; the stand-in drops nothing.
    public void setHelmetDropChance(float chance) {}
    public void setChestplateDropChance(float chance) {}
    public void setLeggingsDropChance(float chance) {}
    public void setBootsDropChance(float chance) {}
    public void setItemInHandDropChance(float chance) {}
}
