// Stand-in for MythicMobs (not the real plugin): mob types from plugins/MythicMobs/Mobs/*.yml, spawning, threat tables.
package io.lumine.xikage.mythicmobs;

import io.lumine.xikage.mythicmobs.api.bukkit.BukkitAPIHelper;
import io.lumine.xikage.mythicmobs.mobs.MobManager;
import io.lumine.xikage.mythicmobs.skills.SkillManager;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class MythicMobs extends JavaPlugin {
    private static MythicMobs instance;
    private final MobManager mobManager = new MobManager();
    private final BukkitAPIHelper apiHelper = new BukkitAPIHelper(mobManager);
    private final SkillManager skillManager = new SkillManager();

    public static MythicMobs inst() { return instance; }

    @Override
    public void onEnable() {
        instance = this;
        mobManager.loadMobs(new File(getDataFolder(), "Mobs"), getLogger());
    }

    public BukkitAPIHelper getAPIHelper() { return apiHelper; }

    public SkillManager getSkillManager() { return skillManager; }

    public MobManager getMobManager() { return mobManager; }
}
