// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, SPIDER, CREEPER, HUSK, WITCH, DROPPED_ITEM, ARROW
}
