// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Bukkit's ItemMeta is an interface extending ConfigurationSerializable rather than
 * java.io.Serializable; this class holds only lore.
 */
public class ItemMeta implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private List<String> lore;

    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.setLore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(lore, ((ItemMeta) o).lore);
    }

    @Override
    public int hashCode() { return Objects.hashCode(lore); }

    @Override
    public String toString() { return lore == null ? "" : lore.toString(); }
}
