/*
 * Keeps each player's soldiers in a fixed-size slot array keyed by player UUID, where a null entry
 * marks a free slot. The create, add, remove, spawn and lookup methods all work through that map.
 * Spawned MythicMobs are recorded with addSpawnSet. The constructor starts a repeating task that
 * removes any recorded mob that no soldier in the map still holds. Soldiers can also be rebuilt
 * from Base64 serialized data or from book pages, and skill books are parsed by matching their
 * lore against Settings.I.skillBookLore.
 */
package com.telsazo.MineSolder.Data;

import com.telsazo.MineSolder.Config.Settings;
import com.telsazo.MineSolder.Data.Mob.MobData;
import com.telsazo.MineSolder.Data.Solder.Solder;
import com.telsazo.MineSolder.Data.Solder.SolderSkill;
import com.telsazo.MineSolder.SQL.SQLQuery;
import com.telsazo.MineSolder.SolderPlugin;
import com.sun.org.apache.xml.internal.security.exceptions.Base64DecodingException;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import io.lumine.xikage.mythicmobs.mobs.ActiveMob;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.Plugin;

public class SolderManager {

	protected Plugin plugin;
	
	/**
	 * An array's length is fixed when it is stored. Only setSolders builds a new array, so only it
	 * picks up a changed carry limit.
	 */
	private Map<UUID,Solder[]> solderMap = new HashMap<>();
	
	/**
	 * 生成的英灵Set
	 */
	private Set<ActiveMob> spawnSet = new HashSet<>();
	
	public SolderManager(Plugin plugin){
		this.plugin = plugin;
		checkInvalidSolder();
	}
	
	public void addSpawnSet(ActiveMob mob){
		spawnSet.add(mob);
	}
	
	public void setSolders(Player p,List<Solder> list){
		// Entries beyond the carry limit are dropped: with a limit of 3 and 5 loaded soldiers,
		// only the first 3 are kept. Any existing array for the player is replaced.
		Solder[] solders = new Solder[getMaxCarrySolderNum(p)];
		for(int i=0;i<list.size() && i<solders.length;i++){
			solders[i] = list.get(i);
		}
		solderMap.put(p.getUniqueId(), solders);
	}
	
	public void clearPlayerData(Player p){
		solderMap.remove(p.getUniqueId());
	}
	
	public void checkInvalidSolder(){
		// Runs every 600 ticks, after an initial delay of 600 ticks.
		Bukkit.getScheduler().runTaskTimer(SolderPlugin.instance, new Runnable() {
			
			@Override
			public void run() {
				Iterator<ActiveMob> it = spawnSet.iterator();
				while(it.hasNext()){
					ActiveMob am = it.next();
					// A mob survives only if some soldier in any player's array currently holds
					// it. The break leaves just the inner slot loop, so the remaining players are
					// still scanned.
					boolean invalid = true;
					for(UUID uuid : solderMap.keySet()){
						Solder[] solders = solderMap.get(uuid);
						for(int i=0;i<solders.length;i++){
							if(solders[i] != null){
								if(solders[i].getActiveMob() != null && solders[i].getActiveMob().equals(am)){
									invalid = false;
									break;
								}
							}
						}
					}
					
					if(invalid){
						removeInvalidSolder(am);
						it.remove();
					}
				}
				
			}
		}, 600L, 600L);
	}
	
	/**
	 * 移除无效英灵
	 * @param am
	 */
	private void removeInvalidSolder(ActiveMob am){
		// Removing the entity and marking the mob dead happen in a separate scheduler task.
		Bukkit.getScheduler().runTask(SolderPlugin.instance, new Runnable() {

			@Override
			public void run() {
				am.getLivingEntity().remove();
				am.setDead();
			}
		});
	}
	
	public void autoSpawn(Player p){
		List<Solder> list = getAllSolders(p);
		for(Solder solder : list){
			// Skips soldiers that are not set to auto-spawn, are dead, are already spawned or have
			// no life left. The first remaining soldier is spawned and the loop stops, so at most
			// one soldier spawns per call.
			if(!solder.isAutoSpawn()){
				continue;
			}
			if(solder.isDead()){
				continue;
			}
			if(solder.getActiveMob() != null){
				continue;
			}
			if(solder.getLife() <= 0){
				continue;
			}
			
			solder.spawn();
			break;
		}
	}
	
	public void destroySolders(Player p){
		List<Solder> list = getAllSolders(p);
		for(Solder solder : list){
			if(solder.getActiveMob() != null){
				solder.destroy(true);
			}
		}
	}
	
	private List<Solder> getAllSolders(Player p){
		List<Solder> list = new ArrayList<>();
		if(solderMap.containsKey(p.getUniqueId())){
			Solder[] solders = solderMap.get(p.getUniqueId());
			for(int i=0;i<solders.length;i++){
				if(solders[i] != null){
					list.add(solders[i]);
				}
			}
			return list;
		}else{
			return list;
		}
	}
	/**
	 * 创建新英灵
	 * @param p
	 * @param mobName
	 * @return
	 */
	public Solder createNewSolder(Player p,String mobName,boolean excellent){
		// Checks run in this order: the template exists, a slot is free, then the player's level.
		// A slot array is created for a new player even when a later check fails.
		MobData md = MobData.getMobDataByMobName(mobName);
		if(md == null){
			p.sendMessage("§c[系统]§a不存在的英灵类型!无法捕捉或召唤添加");
			return null;
		}
		UUID puuid = p.getUniqueId();
		int count = getMaxCarrySolderNum(p);
		if(!solderMap.containsKey(puuid)){
			solderMap.put(puuid, new Solder[count]);
		}
		Solder[] sds = solderMap.get(puuid);	
		int nullCount = 0;
		for(int i=0;i<sds.length;i++){
			if(sds[i] == null){
				nullCount ++;
			}
		}
		
		// A nullCount of 0 means every slot is taken, so the message shows, for example, 3/3 for a
		// three-slot array.
		if(nullCount == 0){
			p.sendMessage("§c[系统]§a无法召唤添加或捕捉新的英灵,当前英灵数量§e§l"+(sds.length - nullCount)+"§8/§c§l"+sds.length);
			return null;
		}
		
		if(md.getNeedPlayerLevel() > p.getLevel()){
			p.sendMessage("§c[系统]§a无法召唤添加或捕捉该英灵,该英灵需要至少玩家等级§e§l"+md.getNeedPlayerLevel());
			return null;
		}
		
		Solder sd = new Solder(md,p,excellent);
		for(int i=0;i<sds.length;i++){
			if(sds[i] == null){
				sds[i] = sd;
				break;
			}
		}
		p.sendMessage("§c[系统]§a你已经成功的召唤添加新的英灵§e§l"+sd.getSolderName()+",§a类型§c§l"+sd.getMythicMob());
		return sd;
	}
	
	public int getMaxCarrySolderNum(Player p){
		int count = Settings.I.maxDefaultCarrySolder;
		// The first key in the map's iteration order whose permission the player holds wins. When
		// several permissions match, the result depends on that order, not on the largest value.
		for(int carry : Settings.I.maxCarrySolderPex.keySet()){
			if(p.hasPermission(Settings.I.maxCarrySolderPex.get(carry))){
				count = carry;
				break;
			}
		}
		return count;
	}
	
	public Solder getSolder(LivingEntity le){
		// Entities that are not MythicMobs return null at once. For the rest, every player's slots
		// are searched for a spawned mob with the same entity UUID.
		if(!SolderPlugin.instance.api.isMythicMob(le)){
			return null;
		}
		for(UUID uuid : solderMap.keySet()){
			Solder[] ss = solderMap.get(uuid);
			for(int i=0;i<ss.length;i++){
				if(ss[i] != null && ss[i].getActiveMob() != null){
					if(ss[i].getActiveMob().getLivingEntity().getUniqueId().equals(le.getUniqueId())){
						return ss[i];
					}
				}
			}
		}
		return null;
	}
	
	public Solder getSolderByUUID(Player p,String uuid){
		List<Solder> list = getAllSolder(p);
		Solder solder = null;
		for(Solder s : list){
			// The given string is compared case-insensitively with the soldier UUID's text form.
			if(s.getUuid().toString().equalsIgnoreCase(uuid)){
				solder = s;
				break;
			}
		}
		return solder;
	}
	
	/**
	 * 根据位置召唤英灵
	 * @param p
	 * @param slot
	 */
	public boolean spawnSolder(Player p,int slot){
		UUID puuid = p.getUniqueId();
		
		if(!solderMap.containsKey(puuid)){
			p.sendMessage("§c[系统]§a该英灵不存在,无法召唤");
			return false;
		}
		Solder[] sds = solderMap.get(puuid);	

		// slot is zero-based, so with 3 slots only 0 to 2 are accepted.
		if(slot > sds.length-1 || slot < 0){
			p.sendMessage("§c[系统]§a该英灵不存在,无法召唤");
			return false;
		}
		
		if(sds[slot] == null){
			p.sendMessage("§c[系统]§a该英灵不存在,无法召唤");
			return false;
		}
		
		
		Solder sd = sds[slot];
		sd.spawn();
		return true;
	}


	public List<Solder> getActiveSolder(Player p){
		UUID puuid = p.getUniqueId();
		List<Solder> list = new ArrayList<>();
		
		if(!solderMap.containsKey(puuid)){
			return list;
		}
		Solder[] sds = solderMap.get(puuid);
		for(int i=0;i<sds.length;i++){
			if(sds[i] != null && sds[i].getActiveMob() != null){
				list.add(sds[i]);
			}
		}
		
		return list;
	}
	
	
	public List<Solder> getAllSolder(Player p){
		UUID puuid = p.getUniqueId();
		List<Solder> list = new ArrayList<>();
		
		if(!solderMap.containsKey(puuid)){
			return list;
		}
		Solder[] sds = solderMap.get(puuid);
		for(int i=0;i<sds.length;i++){
			if(sds[i] != null){
				list.add(sds[i]);
			}
		}
		
		return list;
	}
	
	public boolean addSolder(Player p,Solder solder){
		if(solder == null){
			return false;
		}
		Solder[] solders = null;
		for(UUID uuid : solderMap.keySet()){
			if(p.getUniqueId().equals(uuid)){
				solders = solderMap.get(uuid);
			}
		}
		if(solders==null){
			solderMap.put(p.getUniqueId(), new Solder[getMaxCarrySolderNum(p)]);
			
			solders = solderMap.get(p.getUniqueId());
		}
		
		// The soldier takes the lowest free slot. A false result means the array was full.
		for(int i=0;i<solders.length;i++){
			if(solders[i] == null){
				solders[i] = solder;
				return true;
			}
		}
		
		return false;
	}
	
	public boolean removeSolder(Player p,Solder solder){
		if(solder == null){
			return false;
		}
		// The mob is despawned before the slot search, so it is destroyed even when the soldier is
		// not in this player's array.
		if(solder.getActiveMob() != null){
			solder.destroy(false);
		}
		Solder[] solders = null;
		for(UUID uuid : solderMap.keySet()){
			if(p.getUniqueId().equals(uuid)){
				solders = solderMap.get(uuid);
			}
		}
		if(solders==null){
			return false;
		}
		
		for(int i=0;i<solders.length;i++){
			// Slots are matched by soldier UUID, and the database row is removed only for a
			// matched slot.
			if(solders[i] != null && solders[i].getUuid().equals(solder.getUuid())){
				SQLQuery.removeSolderData(solder);
				solders[i] = null;
				return true;
			}
		}
		
		return false;
	}
	
	public SolderSkill getSkillByBook(List<String> lore){
		// The lore must have exactly as many lines as the template, because lines are paired by
		// index.
		if(lore.size() != Settings.I.skillBookLore.size()){
			return null;
		}
		
		List<String> raw = new ArrayList<>();
		for(String s : Settings.I.skillBookLore){
			// Color codes are stripped from both the template and the lore, so only the visible
			// text is compared.
			raw.add(ChatColor.stripColor(s));
		}
		List<String> now = new ArrayList<>();	
		for(String s : lore){
			now.add(ChatColor.stripColor(s));
		}


		
		
		String skillName = getSkillName(raw,now);
		if(skillName == null){
			return null;
		}
		SolderSkill ss = new SolderSkill(skillName);
		if(ss.getSkillName() == null){
			return null;
		}
		
		ss = makeSkill(ss,raw,now);
		
		// A skill is accepted only when it has a name, a level and cooldown other than -1, a
		// non-zero magic cost and a positive chance.
		if(ss.getSkillName() == null || ss.getLevel() == -1 || ss.getCooldown() == -1 || ss.getNeedMagic() == 0 || ss.getChance() <= 0){
			return null;
		}
		return ss;
	}
	
	private String getSkillName(List<String> raw,List<String> now) {
		for(int i=0;i<raw.size();i++){
			String sr = raw.get(i);
			String sn = now.get(i);
			// The template line with its placeholder removed is used as a regex for split, and the
			// part after it is the name. The template "Skill: <skillName>" becomes "Skill: ", and
			// "Skill: Fireball" splits into "" and "Fireball".
			if(sr.contains("<skillName>")){

				sr = sr.replaceAll("<skillName>", "");
				String[] raws = sn.split(sr);
				
				// Fewer than two parts means the prefix was not found or nothing followed it.
				if(raws.length < 2){
					return null;
				}
				
				String skillName = raws[1];
				if(!SolderPlugin.instance.hasSkillName(skillName)){
					return null;
				}
				return skillName;
			}
		}
		return null;
	}

	private SolderSkill makeSkill(SolderSkill ss,List<String> raw,List<String> now){
		// Each line is checked for one placeholder only, in the order name, level, type, cooldown,
		// magic. A non-numeric number throws NumberFormatException. A line missing its prefix
		// throws ArrayIndexOutOfBoundsException. Both escape getSkillByBook.
		for(int i=0;i<raw.size();i++){
			String sr = raw.get(i);
			String sn = now.get(i);
			if(sr.contains("<skillName>")){

				sr = sr.replaceAll("<skillName>", "");
				String[] raws = sn.split(sr);
				String skillName = raws[1];
				if(!SolderPlugin.instance.hasSkillName(skillName)){
					return null;
				}
				ss.setSkillName(skillName);
				continue;
			}
			if(sr.contains("<skillLevel>")){
				sr = sr.replaceAll("<skillLevel>", "");
				ss.setLevel(Integer.parseInt(sn.split(sr)[1]));
				continue;
			}
			if(sr.contains("<skillType>")){
				sr = sr.replaceAll("<skillType>", "");
				// The skill is set active only when the value equals the literal 主动, and any other
				// text sets it inactive.
				ss.setActive(sn.split(sr)[1].equals("主动"));
				continue;
			}
			if(sr.contains("<cooldown>")){
				sr = sr.replaceAll("<cooldown>", "");
				ss.setCooldown(Integer.parseInt(sn.split(sr)[1]));
				continue;
			}
			if(sr.contains("<magic>")){
				sr = sr.replaceAll("<magic>", "");
				ss.setNeedMagic(Double.parseDouble(sn.split(sr)[1]));
				continue;
			}
		}
		return ss;
	}
	
	/**
	 * 根据data转英灵
	 * @param data
	 * @return
	 */
	public Solder getSolder(String data,List<ItemStack> inv,ItemStack[] equipment){
		try{
			// Equipment and inventory come from the caller and are set after deserialization. Any
			// decoding, stream or class-resolution failure returns null.
			byte[] bytes  = Base64.decode(data);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Solder solder = (Solder) ois.readObject();
			solder.setEquipment(equipment);
			solder.setInventory(inv);
	        ois.close();
	        return solder;
		}catch(Base64DecodingException | IOException | ClassNotFoundException e){
			return null;
		}
	}
	
	
	/**
	 * 根据书本解密回英灵
	 * @param bm
	 * @return
	 */
	public Solder getSolder(BookMeta bm){
		StringBuilder sb = new StringBuilder();
		// All pages are color-stripped and joined into one Base64 string, so the text may be split
		// across pages at any point.
		for(String s : bm.getPages()){
			sb.append(ChatColor.stripColor(s));
		}
		Solder solder = null;
		
		try{
			byte[] bytes  = Base64.decode(sb.toString());
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			// 绘卷来自玩家: 只读英灵自己的类
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.telsazo.MineSolder.Data.Solder.*;java.util.UUID;java.lang.Enum;!*"));
			solder = (Solder) ois.readObject();
			// A soldier restored from a book starts with a five-slot equipment array and an empty
			// inventory.
			solder.setEquipment(new ItemStack[5]);
			List<ItemStack> inv = new ArrayList<>();
			solder.setInventory(inv);
	        ois.close();
		}catch(Base64DecodingException | IOException | ClassNotFoundException e){
			return null;
		}
		
		// The soldier's UUID is taken from the book's author. An author that is not UUID text
		// makes UUID.fromString throw IllegalArgumentException, which is not caught here.
		UUID uuid = UUID.fromString(bm.getAuthor());
		solder.setUuid(uuid);
		return solder;
	}
}
