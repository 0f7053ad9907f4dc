/*
 * Loads mob templates from YAML files in the plugin data folder's Solder directory and registers
 * them with MobData. load takes one of two paths. If that directory is missing or is a plain file,
 * it calls mkdir and makeSample, which writes sample.yml, and loads nothing in that run. Otherwise
 * it passes each .yml file to loadYaml under the file's base name. loadYaml skips the sample and
 * rejects templates whose MythicMob is unknown or has no threat table. It drops unknown skills and
 * builds a MobData from the rest.
 */
package com.telsazo.MineSolder.Config.MobConfig;

import com.telsazo.MineSolder.Config.SkillSettings;
import com.telsazo.MineSolder.Data.Mob.MobAttribute;
import com.telsazo.MineSolder.Data.Mob.MobData;
import com.telsazo.MineSolder.SolderPlugin;

import io.lumine.xikage.mythicmobs.mobs.MythicMob;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MobConfig {

	/**
	 * Supplies the logger, the data folder and the MythicMobs api that the loading methods use.
	 */
	SolderPlugin plugin;
	
	public MobConfig(SolderPlugin sp) {
		plugin = sp;
	}
	
	public void load(){
		plugin.getLogger().info("开始读取英灵模板..."); 
		FileConfiguration fc = new YamlConfiguration();
		try {
			File file = new File(plugin.getDataFolder().getAbsolutePath()+File.separator+"Solder");
			if(!file.exists() || file.exists() && file.isFile()){
				file.mkdir();
				makeSample(file);
			}else if(file.exists() && !file.isFile()){
				// Only regular files whose names end in yml are read, and subdirectories are
				// ignored. One FileConfiguration is reused, loaded from each file in turn before
				// loadYaml reads it.
				for(File f : file.listFiles()){
					if(f.isFile() && f.getName().endsWith("yml")){
						fc.load(f);
						// The template name is the file name with .yml removed, so knight.yml
						// gives knight, which becomes the MobData name.
						loadYaml(f.getName().replace(".yml", ""),fc);
					}
				}
			}
			
			
			
		} catch (IOException | InvalidConfigurationException e) {
			// The try wraps the whole loop, so one malformed file stops it, and files listed after
			// it are not loaded in this run.
			e.printStackTrace();
		}
	}
	
	public void makeSample(File file){
		FileConfiguration fc = new YamlConfiguration();
		// These keys must match the exact spellings loadYaml reads, including initialHelath and
		// the inital prefixes, or the sample would load as zeros.
		fc.set("mythicMob", "mob");
		fc.set("disgSkin", "伪装玩家皮肤");
		fc.set("physicalAttack", 1000);
		fc.set("magicAttack", 1000);
		fc.set("health", 1000);
		fc.set("magic", 1000);
		fc.set("physicalDefense", 1000);
		fc.set("magicDefense", 1000);
		fc.set("growthValue", 1000);
		fc.set("needPlayerLevel", 20);
		List<String> list = new ArrayList<>();
		list.add("skillAPI技能1");
		list.add("skillAPI技能2");
		list.add("skillAPI技能3");
		fc.set("allowSkill", list);
		fc.set("initialHelath", 10);
		fc.set("initalMagic", 10);
		fc.set("initalPAttack", 2);
		fc.set("initalMAttack", 2);
		fc.set("initalPDefense", 5);
		fc.set("initalMDefense", 5);
		fc.set("initalSpeed", 1.75);
		fc.set("life", 300);
		try {
			fc.save(file.getAbsolutePath()+File.separator+"sample.yml");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void loadYaml(String name,FileConfiguration fc){
		// The sample file is written only as a guide and is never registered.
		if(name.equals("sample")){
			return;
		}
		String mobName = name;
		String mythicMob = fc.getString("mythicMob");
		if(plugin.api.getMythicMob(mythicMob) == null){
			plugin.getLogger().warning("读取英灵模板"+mobName+"失败,不存在该mythicMob实例!");
			return;
		}
		MythicMob mm = plugin.api.getMythicMob(mythicMob);
		// A template is accepted only when its MythicMob uses a threat table.
		if(!mm.usesThreatTable()){
			plugin.getLogger().warning("读取英灵模板"+mobName+"失败,该怪物不存在仇恨列表!");
			return;
		}
		String disgSkin = fc.getString("disgSkin");
		// Under Bukkit's defaults, getInt and getDouble return 0 for a missing key, so an omitted
		// stat loads as 0 rather than failing.
		int physicalAttack = fc.getInt("physicalAttack");
		int magicAttack = fc.getInt("magicAttack");
		int health = fc.getInt("health");
		int magic = fc.getInt("magic");
		int physicalDefense = fc.getInt("physicalDefense");
		int magicDefense = fc.getInt("magicDefense");
		int growthValue = fc.getInt("growthValue");
		MobAttribute ma = new MobAttribute(physicalAttack,magicAttack,health,magic,
				physicalDefense,magicDefense,growthValue);
		int needPlayerLevel = fc.getInt("needPlayerLevel");
		List<String> list = (List<String>) fc.getList("allowSkill", new ArrayList<>());
		Iterator<String> it = list.iterator();
		// A skill is kept only if hasSkillName knows it and SkillSettings.I.skills contains it.
		// Any other skill is logged and removed through the iterator, which allows removal during
		// the walk.
		while(it.hasNext()){
			String s = it.next();
			if(SolderPlugin.instance.hasSkillName(s) && SkillSettings.I.skills.containsKey(s)){
				continue;
			}
			plugin.getLogger().warning("英灵模板"+mobName+"中的skill模板或SkillAPI技能"+s+"不存在");
			it.remove();
		}
		String[] allowSkill = new String[list.size()];
		for(int i=0;i<list.size();i++)
			allowSkill[i] = list.get(i);
		double initialHelath = fc.getDouble("initialHelath");
		double initalMagic = fc.getDouble("initalMagic");
		double initalPAttack = fc.getDouble("initalPAttack");
		double initalMAttack = fc.getDouble("initalMAttack");
		double initalPDefense = fc.getDouble("initalPDefense");
		double initalMDefense = fc.getDouble("initalMDefense");
		double initalSpeed = fc.getDouble("initalSpeed");
		int life = fc.getInt("life");
		MobData md = new MobData(mobName,mythicMob,disgSkin,ma,needPlayerLevel,allowSkill,
				initialHelath,initalMagic,initalPAttack,initalMAttack,initalPDefense,initalMDefense,
				initalSpeed,life);
		MobData.addMobData(md);
		plugin.getLogger().info("读取英灵模板"+md.getMobName()+"成功");
	}
	
	
	
}
