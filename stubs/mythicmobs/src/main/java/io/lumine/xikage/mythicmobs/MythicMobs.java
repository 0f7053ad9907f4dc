// Stand-in for MythicMobs (not the real plugin): mob types from plugins/MythicMobs/Mobs/*.yml, spawning, threat tables.
package io.lumine.xikage.mythicmobs;

import io.lumine.xikage.mythicmobs.adapters.bukkit.BukkitAdapter;
import io.lumine.xikage.mythicmobs.api.bukkit.BukkitAPIHelper;
import io.lumine.xikage.mythicmobs.mobs.ActiveMob;
import io.lumine.xikage.mythicmobs.mobs.MobManager;
import io.lumine.xikage.mythicmobs.skills.SkillManager;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MythicMobs extends JavaPlugin implements Listener {
    private static MythicMobs instance;
    private final MobManager mobManager = new MobManager();
    private final BukkitAPIHelper apiHelper = new BukkitAPIHelper(mobManager);
    private final SkillManager skillManager = new SkillManager();

    public static MythicMobs inst() { return instance; }

    @Override
    public void onEnable() {
        instance = this;
        mobManager.loadMobs(new File(getDataFolder(), "Mobs"), getLogger());
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    /** A mob with a threat table gains threat on whoever hurt it (the shooter of an arrow), as much as the damage. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent e) {
        ActiveMob mob = mobManager.getActiveMob(e.getEntity());
        Entity damager = e.getDamager() instanceof Arrow ? ((Arrow) e.getDamager()).getShooter() : e.getDamager();
        if (mob != null && mob.hasThreatTable()) {
            mob.getThreatTable().threatGain(BukkitAdapter.adapt(damager), e.getDamage());
        }
    }

    public BukkitAPIHelper getAPIHelper() { return apiHelper; }

    public SkillManager getSkillManager() { return skillManager; }

    public MobManager getMobManager() { return mobManager; }
}
