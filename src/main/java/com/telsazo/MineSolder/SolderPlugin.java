/*
 * Bukkit plugin entry point that wires the soldier system together on enable and despawns and
 * saves each online player's soldiers on disable. onEnable loads Settings and SkillSettings first,
 * then checks the SQL table, takes MythicMobs helpers, builds the SolderManager, loads mob
 * configs, registers listeners and commands, and registers ClientHandler last. instance, rd and
 * clientHandler are static, so other classes reach the plugin and the shared Random through them.
 */
package com.telsazo.MineSolder;

import com.telsazo.MineSolder.Client.ClientHandler;
import com.telsazo.MineSolder.Commands.OnCommand;
import com.telsazo.MineSolder.Config.ConfigurationLoader;
import com.telsazo.MineSolder.Config.MobConfig.MobConfig;
import com.telsazo.MineSolder.Config.Settings;
import com.telsazo.MineSolder.Config.SkillSettings;
import com.telsazo.MineSolder.Data.SolderManager;
import com.telsazo.MineSolder.Dialogue.SolderGUI;
import com.telsazo.MineSolder.Listeners.CustomInventoryListeners;
import com.telsazo.MineSolder.Listeners.MobListeners;
import com.telsazo.MineSolder.Listeners.PlayerListeners;
import com.telsazo.MineSolder.SQL.SQLQuery;
import com.sucy.skill.SkillAPI;

import io.lumine.xikage.mythicmobs.MythicMobs;
import io.lumine.xikage.mythicmobs.api.bukkit.BukkitAPIHelper;
import io.lumine.xikage.mythicmobs.skills.SkillManager;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.inventivetalent.pluginannotations.PluginAnnotations;

public class SolderPlugin extends JavaPlugin {
    public static SolderPlugin instance;
    /**
     * Shared Random for rolls such as ClientHandler's attribute rerolls; null until onEnable
     * assigns it.
     */
    public static Random rd;
    public BukkitAPIHelper api;
    public SkillManager skillManager;

    public SolderManager solderManager;

    public static ClientHandler clientHandler;


    @Override
    public void onEnable() {
        // Set before anything else so code run later during enabling can use
        // SolderPlugin.instance.
        this.instance = this;
        ConfigurationLoader.loadYamlConfiguration(this, Settings.class, true);
        ConfigurationLoader.loadYamlConfiguration(this, SkillSettings.class, true);

        //sql
        SQLQuery.checkTable();

        //Load mythicmobs helper
        this.api = MythicMobs.inst().getAPIHelper();
        this.skillManager = MythicMobs.inst().getSkillManager();

        this.solderManager = new SolderManager(this);

        new MobConfig(this).load();
        this.rd = new Random();

        Bukkit.getPluginManager().registerEvents(new PlayerListeners(this), this);

        Bukkit.getPluginManager().registerEvents(new MobListeners(this), this);

        Bukkit.getPluginManager().registerEvents(new SolderGUI(), this);

        // The custom inventory listener is registered only if MessageHub is already enabled at
        // this point.
        if (Bukkit.getPluginManager().isPluginEnabled("MessageHub")){
            Bukkit.getPluginManager().registerEvents(new CustomInventoryListeners(), this);
        }
        //命令
        PluginAnnotations.COMMAND.registerCommands(this, new OnCommand());

        // "Soldier" is the sub-channel ClientHandler handles and the key its sendData wraps
        // replies in.
        this.clientHandler = new ClientHandler(this, "Soldier");
        this.clientHandler.regsiter();

    }

    @Override
    public void onDisable() {
        // Each online player's soldiers are destroyed first, then that player's data is saved.
        for (Player p : Bukkit.getOnlinePlayers()) {
            solderManager.destroySolders(p);
            SQLQuery.savePlayerData(p);
        }
    }

    /**
     * True when SkillAPI knows a skill by this name, false when getSkill returns null.
     */
    public boolean hasSkillName(String skillName) {
        if (SkillAPI.getSkill(skillName) == null) {
            return false;
        }
        return true;
    }


}
