// Stand-in for SkillAPI (not the real plugin): skills named in plugins/SkillAPI/skills.yml; a cast is printed.
package com.sucy.skill;

import com.sucy.skill.api.skills.Skill;
import com.sucy.skill.api.skills.SkillShot;
import com.sucy.skill.api.skills.TargetSkill;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

/** Reads skills.yml in its data folder: each top-level key is a skill, with "type: target" or "type: shot". */
public class SkillAPI extends JavaPlugin {
    private static final Map<String, Skill> skills = new HashMap<>();

    @Override
    public void onEnable() {
        YamlConfiguration yc = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "skills.yml"));
        for (String name : yc.getValues().keySet()) {
            skills.put(name.toLowerCase(), "shot".equalsIgnoreCase(yc.getString(name + ".type")) ? new Shot(name) : new Target(name));
        }
        getLogger().info("Loaded " + skills.size() + " skills");
    }

    /** The skill of that name, whatever its case, or null. */
    public static Skill getSkill(String name) { return name == null ? null : skills.get(name.toLowerCase()); }

    private static String who(LivingEntity e) { return e.getType() + " " + e.getEntityId(); }

    private static final class Target extends Skill implements TargetSkill {
        Target(String name) { super(name); }

        @Override
        public boolean cast(LivingEntity user, LivingEntity target, int level, boolean ally) {
            CraftServer.get().print("[SkillAPI] " + who(user) + " casts " + getName() + " (level " + level + ") on " + who(target));
            return true;
        }
    }

    private static final class Shot extends Skill implements SkillShot {
        Shot(String name) { super(name); }

        @Override
        public boolean cast(LivingEntity user, int level) {
            CraftServer.get().print("[SkillAPI] " + who(user) + " casts " + getName() + " (level " + level + ")");
            return true;
        }
    }
}
