// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit;

/** The item types the plugin and its console use, with their 1.12 type ids and stack sizes. */
public enum Material {
    AIR(0, 0), STONE(1, 64), DIAMOND(264, 64), IRON_SWORD(267, 1), WOOD_SWORD(268, 1), STONE_SWORD(272, 1),
    DIAMOND_SWORD(276, 1), GOLD_SWORD(283, 1), LEATHER_HELMET(298, 1), LEATHER_CHESTPLATE(299, 1),
    LEATHER_LEGGINGS(300, 1), LEATHER_BOOTS(301, 1), IRON_HELMET(306, 1), IRON_CHESTPLATE(307, 1),
    IRON_LEGGINGS(308, 1), IRON_BOOTS(309, 1), DIAMOND_HELMET(310, 1), DIAMOND_CHESTPLATE(311, 1),
    DIAMOND_LEGGINGS(312, 1), DIAMOND_BOOTS(313, 1), PAPER(339, 64), BOOK(340, 64), SLIME_BALL(341, 64),
    EGG(344, 16), POTION(373, 1), MONSTER_EGG(383, 64), WRITTEN_BOOK(387, 16), EMERALD(388, 64);

    private final int id;
    private final int maxStack;

    Material(int id, int maxStack) {
        this.id = id;
        this.maxStack = maxStack;
    }

    public int getId() { return id; }

    public int getMaxStackSize() { return maxStack; }
}
