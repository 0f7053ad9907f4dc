// Stand-in for MythicMobs (not the real plugin): mob types from plugins/MythicMobs/Mobs/*.yml, spawning, threat tables.
package io.lumine.xikage.mythicmobs.mobs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/** The mob types, read from the files of a folder (each top-level key is one), and the active mobs. */
public class MobManager {
    private final Map<String, MythicMob> types = new HashMap<>();
    private final List<ActiveMob> active = new ArrayList<>();

    public void loadMobs(File folder, Logger log) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        for (File file : files == null ? new File[0] : files) {
            YamlConfiguration yc = YamlConfiguration.loadConfiguration(file);
            for (String name : yc.getValues().keySet()) {
                String type = yc.getString(name + ".Type");
                double health = yc.contains(name + ".Health") ? yc.getDouble(name + ".Health") : 20;
                types.put(name, new MythicMob(type == null ? EntityType.ZOMBIE : EntityType.valueOf(type.toUpperCase()),
                        health, yc.getBoolean(name + ".Options.UseThreatTable"), this));
            }
        }
        log.info("Loaded " + types.size() + " mobs");
    }

    public MythicMob getMythicMob(String name) { return name == null ? null : types.get(name); }

    public void registerActiveMob(ActiveMob mob) { active.add(mob); }

    public void unregisterActiveMob(ActiveMob mob) { active.remove(mob); }

    public ActiveMob getActiveMob(Entity entity) {
        return active.stream().filter(m -> m.getEntity().getBukkitEntity() == entity
                || m.getEntity().getBukkitEntity().getUniqueId().equals(entity.getUniqueId())).findFirst().orElse(null);
    }
}
