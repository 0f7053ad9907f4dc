// Stand-in for MythicMobs (not the real plugin): mob types from plugins/MythicMobs/Mobs/*.yml, spawning, threat tables.
package io.lumine.xikage.mythicmobs.mobs;

import io.lumine.xikage.mythicmobs.adapters.AbstractLocation;
import io.lumine.xikage.mythicmobs.adapters.bukkit.BukkitAdapter;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftMonster;
import org.bukkit.entity.EntityType;

/** A mob type; its AI selectors, drops and level modifiers are lists that callers may change before spawning. */
public class MythicMob {
    private final EntityType type;
    private final double health;
    private final boolean threatTable;
    private final MobManager manager;
    private final List<String> targetSelectors = new ArrayList<>();
    private final List<String> goalSelectors = new ArrayList<>();
    private final List<String> drops = new ArrayList<>();
    private final List<String> dropsPerLevel = new ArrayList<>();
    private final List<String> levelModifiers = new ArrayList<>();

    MythicMob(EntityType type, double health, boolean threatTable, MobManager manager) {
        this.type = type;
        this.health = health;
        this.threatTable = threatTable;
        this.manager = manager;
    }

    public boolean usesThreatTable() { return threatTable; }
    public List<String> getAITargetSelectors() { return targetSelectors; }
    public List<String> getAIGoalSelectors() { return goalSelectors; }
    public List<String> getDrops() { return drops; }
    public List<String> getDropsPerLevel() { return dropsPerLevel; }
    public List<String> getLevelModifiers() { return levelModifiers; }

    /** Puts a monster of this type into the world and registers it as an active mob. */
    public ActiveMob spawn(AbstractLocation location, int level) {
        CraftMonster entity = new CraftMonster(type, BukkitAdapter.adapt(location));
        entity.setMaxHealth(health);
        entity.setHealth(health);
        ActiveMob mob = new ActiveMob(this, entity);
        manager.registerActiveMob(mob);
        return mob;
    }
}
