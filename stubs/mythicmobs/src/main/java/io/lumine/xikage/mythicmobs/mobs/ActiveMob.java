// Stand-in for MythicMobs (not the real plugin): mob types from plugins/MythicMobs/Mobs/*.yml, spawning, threat tables.
package io.lumine.xikage.mythicmobs.mobs;

import io.lumine.xikage.mythicmobs.adapters.AbstractEntity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;

/** A spawned mob of a type. */
public class ActiveMob {
    private final MythicMob type;
    private final AbstractEntity entity;
    private final ThreatTable threatTable = new ThreatTable();
    private boolean dead;
    private String faction;
    private UUID owner;

    ActiveMob(MythicMob type, LivingEntity entity) {
        this.type = type;
        this.entity = new AbstractEntity(entity);
    }

    public AbstractEntity getEntity() { return entity; }
    public LivingEntity getLivingEntity() { return (LivingEntity) entity.getBukkitEntity(); }
    public boolean isDead() { return dead; }
    public void setDead() { dead = true; }
    public boolean hasThreatTable() { return type.usesThreatTable(); }
    public ThreatTable getThreatTable() { return threatTable; }
    public void setFaction(String faction) { this.faction = faction; }
    public void setOwner(UUID owner) { this.owner = owner; }

    /** Threat per entity; entities that died or left the world drop out of it. */
    public class ThreatTable {
        private final Map<AbstractEntity, Double> threat = new LinkedHashMap<>();

        public void threatGain(AbstractEntity target, double amount) { threat.merge(target, amount, Double::sum); }

        public double getThreat(AbstractEntity target) { return threat.getOrDefault(target, 0D); }

        public Set<AbstractEntity> getAllThreatTargets() {
            threat.keySet().removeIf(e -> e.getBukkitEntity().isDead());
            return new LinkedHashSet<>(threat.keySet());
        }

        public AbstractEntity getTopThreatHolder() {
            return getAllThreatTargets().stream().max((a, b) -> Double.compare(threat.get(a), threat.get(b))).orElse(null);
        }

        public int size() { return getAllThreatTargets().size(); }

        public boolean inCombat() { return size() > 0; }

        /** Forgets all threat and the target. */
        public void dropCombat() {
            threat.clear();
            clearTarget();
        }

        /** Makes the mob stop attacking its current target; the threat stays. */
        public void clearTarget() {
            if (getLivingEntity() instanceof Creature) {
                ((Creature) getLivingEntity()).setTarget(null);
            }
        }
    }
}
