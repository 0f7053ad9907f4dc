// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** A fixed number of slots. getItem hands out the stored stack itself, so changing its amount changes the slot. */
public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }

    public String getTitle() { return title; }

    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int index, ItemStack item) { slots[index] = item; }

    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            copy[i] = getItem(i);
        }
        return copy;
    }

    /** Fills similar stacks first, then empty slots, with copies; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int amount = items[n].getAmount();
            for (int i = 0; i < slots.length && amount > 0; i++) {
                ItemStack s = getItem(i);
                if (s != null && s.isSimilar(items[n]) && s.getAmount() < s.getMaxStackSize()) {
                    int move = Math.min(amount, s.getMaxStackSize() - s.getAmount());
                    s.setAmount(s.getAmount() + move);
                    amount -= move;
                }
            }
            for (int i = 0; i < slots.length && amount > 0; i++) {
                if (getItem(i) == null) {
                    ItemStack s = items[n].clone();
                    s.setAmount(Math.min(amount, s.getMaxStackSize()));
                    slots[i] = s;
                    amount -= s.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = items[n].clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }

    /** Takes each argument's amount away from the similar stacks; returns what could not be taken. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack wanted = items[n].clone();
            int amount = wanted.getAmount();
            for (int i = 0; i < slots.length && amount > 0; i++) {
                ItemStack s = getItem(i);
                if (s != null && s.isSimilar(wanted)) {
                    int take = Math.min(amount, s.getAmount());
                    s.setAmount(s.getAmount() - take);
                    if (s.getAmount() <= 0) {
                        slots[i] = null;
                    }
                    amount -= take;
                }
            }
            if (amount > 0) {
                wanted.setAmount(amount);
                left.put(n, wanted);
            }
        }
        return left;
    }
}
