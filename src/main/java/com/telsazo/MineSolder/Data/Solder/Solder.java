/*
 * Models a player-owned combat companion backed by a MythicMobs mob. It holds the companion's
 * stats, level, skills, equipment and inventory, and can serialize itself into the pages of a
 * written book. Each combat stat is a stored base plus a term computed from a configurable formula
 * run through a JavaScript engine, and health and magic are kept as fractions of their maxima.
 * spawn() creates the mob one second later and starts repeating protect, threat and active-skill
 * tasks, plus item pickup when enabled; destroy() and death() stop those tasks and unregister the
 * mob. Transient fields hold the live mob, the threat data and the scheduler task ids, so Java
 * serialization leaves them out.
 */
package com.telsazo.MineSolder.Data.Solder;

import com.google.gson.JsonArray;
import com.telsazo.MessageHub.MessageHub;
import com.telsazo.MineSolder.Commands.OnCommand;
import com.telsazo.MineSolder.Config.Settings;
import com.telsazo.MineSolder.Data.Mob.MobData;
import com.telsazo.MineSolder.SolderPlugin;
import com.telsazo.MineSolder.Utils.StringUtils;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import io.lumine.xikage.mythicmobs.MythicMobs;
import io.lumine.xikage.mythicmobs.adapters.AbstractEntity;
import io.lumine.xikage.mythicmobs.adapters.AbstractLocation;
import io.lumine.xikage.mythicmobs.adapters.bukkit.BukkitAdapter;
import io.lumine.xikage.mythicmobs.api.bukkit.BukkitAPIHelper;
import io.lumine.xikage.mythicmobs.compatibility.CompatibilityManager;
import io.lumine.xikage.mythicmobs.mobs.ActiveMob;
import io.lumine.xikage.mythicmobs.mobs.MythicMob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import lombok.AllArgsConstructor;
import lombok.Data;

import net.minecraft.server.v1_12_R1.EntityInsentient;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

@Data
@AllArgsConstructor
public class Solder implements Serializable {
	
	/**
	 * Fixed so that strings produced by serializer() still match this class on Java
	 * deserialization; changing it makes existing payloads fail with a class-mismatch error.
	 */
	private static final long serialVersionUID = 5322033551794139007L;
	/**
	 * One engine shared by every instance; getNowAttribute and learnSkill evaluate config formulas
	 * with it after swapping their placeholders for numbers.
	 */
	static ScriptEngine jse = new ScriptEngineManager().getEngineByName("JavaScript");
	/**
	 * Read once when the class is initialised, so SolderPlugin.instance must already be set before
	 * this class is first used.
	 */
	protected static BukkitAPIHelper api = SolderPlugin.instance.api;
	
	UUID uuid;
	String mobName;
	String solderName;
	String mythicMob;
	/**
	 * Live mob handle; null while not spawned. It is assigned at the end of spawn's delayed task
	 * and cleared by destroy, death and protectEntity.
	 */
	transient ActiveMob activeMob;
	UUID owner;
	String ownerName;
	/**
	 * death() lowers this by Settings.I.perDeathCostLife and floors it at 0, and spawn refuses to
	 * summon at exactly 0.
	 */
	int life;
	int level;	
	int needPlayerLevel;
	double exp;
	/**
	 * Fraction of getMaxHealth(), not hit points; 1 means full. See setHealth and getHealth.
	 */
	float health;
	double maxHealth;
	/**
	 * Fraction of getMaxMagic(), kept in 0..1 by setMagic.
	 */
	float magic;
	double maxMagic;
	double pAttack;
	double mAttack;
	double pDefense;
	double mDefense;
	double speed;
	/**
	 * Transient, so its contents are lost in serializer() output and the field comes back null
	 * after Java deserialization unless it is set again.
	 */
	transient List<ItemStack> inventory;
	int maxInventorySlot;
	/**
	 * Slot order, as used by loadEquipment and setEquipment: 0 helmet, 1 chestplate, 2 leggings, 3
	 * boots, 4 hand.
	 */
	transient ItemStack[] equipment;
	/**
	 * Fixed length from Settings.I.maxSolderSkill; null slots are empty. addSkill and randomSkill
	 * fill the first free slot, so filled slots stay at the front.
	 */
	SolderSkill[] skills;
	SolderState state;
	SolderAttribute attribute;
	SolderAllot allot;
	boolean attackOtherPlayer;
	boolean pickupItem;
	boolean dead;
	boolean invisible;
	boolean autoSpawn;
	//仇恨
	protected transient ActiveMob.ThreatTable tt;
	/**
	 * Entities the solder may target in PassiveAttack state, filled by addPassiveThreat. A new set
	 * is made on each spawn, and it is null before the first spawn.
	 */
	protected transient Set<Entity> threatSet;
	/**
	 * Scheduler task ids; 0 means no task was started, and each stop method skips its cancel in
	 * that case.
	 */
	protected transient int autoAttackTaskID;
	protected transient int pickupTaskID;
	protected transient int protectTaskID;
	protected transient int threatTaskID;
	protected transient int castActiveSkillTaskID;//实现主动技能
	
	
	@SuppressWarnings("deprecation")
	public Solder(MobData mob,Player player,boolean excellent) {	
		uuid = UUID.randomUUID();
		this.mobName = mob.getMobName();
		this.solderName = mob.getMobName();
		this.mythicMob = mob.getMythicMob();
		this.activeMob = null;			
		this.owner = player.getUniqueId();
		this.ownerName = player.getName();	
		this.life = mob.getLife();
		this.level = 1;	
		this.needPlayerLevel = mob.getNeedPlayerLevel();
		this.exp = 0;
		this.maxHealth = mob.getInitialHelath();
		// Floor on base max health; for example, a template value of 6 becomes 10.
		if(maxHealth<=10)maxHealth = 10;//下限值为10
		this.health = 1;
		this.maxMagic = mob.getInitalMagic();
		this.magic = 1;
		this.pAttack = mob.getInitalPAttack();
		this.mAttack = mob.getInitalMAttack();
		this.pDefense = mob.getInitalPDefense();
		this.mDefense = mob.getInitalMDefense();
		this.speed = mob.getInitalSpeed();
		this.inventory = new ArrayList<>();
		this.maxInventorySlot = Settings.I.maxDefaultInventorySlot;
		this.equipment = new ItemStack[5];
		this.skills = new SolderSkill[Settings.I.maxSolderSkill];
		randomSkill();
		this.state = SolderState.friendly;
		this.attribute = new SolderAttribute(mob,excellent);	
		this.allot = new SolderAllot();
		this.attackOtherPlayer = false;
		this.pickupItem = false;
		this.dead = false;	
		this.invisible = false;
		this.autoSpawn=false;
	}
	
	/**
	 * Rebuilds every stat from the template named by mobName while keeping uuid, owner and
	 * ownerName. It returns false and changes nothing if the template no longer exists. Unlike the
	 * constructor, the attributes are always rebuilt with excellent set to false.
	 */
	public boolean reset() {
		MobData mob = MobData.getMobDataByMobName(mobName);	
		if (mob==null) {
			return false;
		}
		this.solderName = mob.getMobName();
		this.mythicMob = mob.getMythicMob();
		this.activeMob = null;			
		this.life = mob.getLife();
		this.level = 1;	
		this.needPlayerLevel = mob.getNeedPlayerLevel();
		this.exp = 0;
		this.maxHealth = mob.getInitialHelath();
		if(maxHealth<=10)maxHealth = 10;//下限值为10
		this.health = 1;
		this.maxMagic = mob.getInitalMagic();
		this.magic = 1;
		this.pAttack = mob.getInitalPAttack();
		this.mAttack = mob.getInitalMAttack();
		this.pDefense = mob.getInitalPDefense();
		this.mDefense = mob.getInitalMDefense();
		this.speed = mob.getInitalSpeed();
		this.inventory = new ArrayList<>();
		this.maxInventorySlot = Settings.I.maxDefaultInventorySlot;
		this.equipment = new ItemStack[5];
		this.skills = new SolderSkill[Settings.I.maxSolderSkill];
		randomSkill();
		this.state = SolderState.friendly;
		this.attribute = new SolderAttribute(mob,false);	
		this.allot = new SolderAllot();
		this.attackOtherPlayer = false;
		this.pickupItem = false;
		this.dead = false;	
		this.invisible = false;	
		this.autoSpawn=false;
		return true;
	}
	
	public void setSolderName(String name) {
		// When the solder is spawned, the entity's shown name is refreshed with the same template
		// spawn uses, filling in name, level and owner.
		solderName = name;
		if (getActiveMob()!=null) {
			getActiveMob().getEntity().getBukkitEntity().setCustomName(Settings.I.solderName.replace("<solderName>", solderName).replaceAll("<level>", String.valueOf(level)).replaceAll("<owner>", ownerName));
		}
	}
	
	
	public void randomSkill() {
		// Fills empty skill slots in the template's allowed-skill order. Null names and skills
		// whose SolderSkill has no name are skipped, and skills left over once every slot is full
		// are dropped.
		MobData mob = MobData.getMobDataByMobName(mobName);
		List<SolderSkill> rd = new ArrayList<>();
		for (int i=0;i<mob.getAllowSkill().length;i++) {
			if (mob.getAllowSkill()[i]!=null) {
				String name = mob.getAllowSkill()[i];
				SolderSkill ss = new SolderSkill(name);
				if (ss.getSkillName()!=null) {
					rd.add(ss);
				}
			}
		}
		for (SolderSkill ss:rd) {
			for (int i=0;i<skills.length;i++) {
				if (skills[i]==null) {
					skills[i] = ss;
					break;
				}
			}
		}	
	}
	
	public ItemStack getEmaki() {
		// Stores the Base64 payload as the book's pages and the stats as its lore, then reads the
		// pages back and returns null if their text length differs from the payload length, so
		// callers never get a book holding a cut-off payload.
		String serializer = serializer();
		int rawLen = serializer.length();
		ItemStack item = new ItemStack(Material.WRITTEN_BOOK);
		setItemLoreAttribute(item);
		BookMeta bm = (BookMeta)item.getItemMeta();
		List<String> list = new ArrayList<>();
		// The payload is split into chunks of up to 246 characters, one page each.
		for (String s : StringUtils.stringSplit(serializer, 246)) {
			list.add(s);
		}
		bm.setPages(list);
		bm.setTitle("§b§l英灵["+"§e§l"+solderName+"§b§l]绘卷");
		// Author is a fresh random UUID string on every call, so two books of the same solder
		// differ in this field.
		bm.setAuthor(UUID.randomUUID().toString());
		item.setItemMeta(bm);
		// The meta is fetched again after setItemMeta so the check reads what the item actually
		// stored, not the local object.
		bm = (BookMeta)item.getItemMeta();
		//写入后重新读取页面,校验数据长度是否完整
		StringBuilder sb = new StringBuilder();
		for (String s : bm.getPages()) {
			sb.append(ChatColor.stripColor(s));
		}
		if (sb.toString().length()!=rawLen) {
			return null;
		}
		return item;
	}
	
	public boolean hasThreatTable() {
		if (tt!=null) {
			return true;
		}
		return false;
	}
	
	public void setPickupItem(boolean pickup) {
		// Starts or stops the pickup task only when the flag really changes, then stores the flag;
		// the running task also checks pickupItem on every run.
		if (!pickup && pickupItem) {
			if (pickupTaskID!=0) {
				stopPickup();
			}
		}
		if (pickup && !pickupItem) {
			if (pickupTaskID==0) {
				startPickup();	
			}		
		}
		this.pickupItem=pickup;
	}
	
	public String serializer() {
		
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);  
	        return Base64.encode(baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} 
        return null;
	}
	
	private void setItemLoreAttribute(ItemStack item) {
		// Lore uses the computed values (base plus formula term). getHealth() here also pushes
		// health to the live entity when the solder is spawned.
		ItemMeta meta = item.getItemMeta();
		List<String> list = new ArrayList<>();
		list.add("§b§l英灵类型:§a§l"+mythicMob);
		list.add("§b§l寿命:§a§l"+life);
		list.add("§b§l等级:§a§l"+level);
		list.add("§b§l经验:§a§l"+(int)exp);
		list.add("§b§l玩家携带等级:§a§l"+needPlayerLevel);
		list.add("§8---------§d§l[属性]§8---------");
		// The number before the slash is current health in points, derived from the stored
		// fraction.
		list.add("§b§l生命值:§a§l"+(int)getHealth()+"§8/§c§l"+(int)getMaxHealth());
		list.add("§b§l魔法值:§a§l"+(int)getMagic()+"§8/§c§l"+(int)getMaxMagic());	
		list.add("§b§l物理攻击:§a§l"+(int)getPAttack());
		list.add("§b§l魔法攻击:§a§l"+(int)getMAttack());
		list.add("§b§l物理防御:§a§l"+(int)getPDefense());
		list.add("§b§l魔法防御:§a§l"+(int)getMDefense());
		list.add("§b§l移动:§a§l"+speed);
		list.add("§8---------§d§l[资质]§8---------");
		SolderAttribute sa = attribute;
		list.add("§e§l生命上限:"+getAttributeBar(sa.getHealthPoint(), sa.getHealth()));
		list.add("§e§l魔法上限:"+getAttributeBar(sa.getMagicPoint(), sa.getMagic()));
		list.add("§e§l物理攻击:"+getAttributeBar(sa.getPhysicalAttackPoint(), sa.getPhysicalAttack()));
		list.add("§e§l魔法攻击:"+getAttributeBar(sa.getMagicAttackPoint(), sa.getMagicAttack()));
		list.add("§e§l物理防御:"+getAttributeBar(sa.getPhysicalDefensePoint(), sa.getPhysicalDefense()));
		list.add("§e§l魔法防御:"+getAttributeBar(sa.getMagicDefensePoint(), sa.getMagicDefense()));
		list.add("§e§l成长值:"+getAttributeBar(sa.getGrowthValuePoint(), sa.getGrowthValue()));
		
		list.add("§8---------§d§l[技能]§8---------");
		for(int i=0;i<skills.length;i++) {
			if (skills[i]!=null) {
				list.add("§b§l"+skills[i].getSkillName()+"§8[§a§l"+skills[i].getLevel()+"§8]");
			}
		}
		
		
		list.add("");
		list.add("§8>>>>>>>>>>>>>>>>>§d§l右键打开绘卷功能");
		meta.setLore(list);
		item.setItemMeta(meta);
	}
	
	private String getAttributeBar(float percent,int max) {
		// Draws a 20-segment bar for a fraction of max. Example: percent 0.35, max 50 gives x = 7
		// green marks, 13 grey marks and the text 17/50. A percent above 1 gives more than 20
		// marks, because the grey loop then runs zero times.
		StringBuilder sb = new StringBuilder();
		int x = (int)(20*percent);
		for (int i=0;i<x;i++) {
			sb.append("§a|");
		}
		for (int i=0;i<20-x;i++) {
			sb.append("§8|");
		}
		sb.append(" §e§l"+(int)(max*percent)+"§8/§c§l"+max);
		return sb.toString();
	}
	
	public void castSkill(boolean active) {
		// true runs active skills and false runs passive ones, in slot order. Any skill on
		// cooldown or whose canUseSkill() is false is skipped.
		for (int i=0;i<skills.length;i++) {
			if (skills[i]!=null) {
				SolderSkill skill = skills[i];
				if ((active)?skill.isActive():(!skill.isActive())) {
					if (!skill.isCooldown()) {	
						if (skill.canUseSkill()) {
							skill.useSkill(this);
						}
					}
				}
			}
		}
	}
	
	public void setDead(boolean dead) {
		this.dead = dead;
	}
	
	public double getHealth() {
		// Besides returning fraction × max, this syncs the live entity when spawned and alive: it
		// sets the entity's max health, then its health capped at that max. Example: max 40 and
		// fraction 0.5 set the entity to 20 and return 20.
		if (activeMob!=null&&!dead) {
			activeMob.getLivingEntity().setMaxHealth(getMaxHealth());
			double health;
			if ((this.health*getMaxHealth())>(activeMob.getLivingEntity().getMaxHealth())) {
				health = activeMob.getLivingEntity().getMaxHealth();
			}else {
				health = this.health*getMaxHealth();
			}
			activeMob.getLivingEntity().setHealth(health);
		}
		return getMaxHealth()*this.health;
	}
	
	public void setHealth(double health) {
		// Stores health as a fraction capped at 1. Example: max 40 and input 50 give 1, while
		// input 10 gives 0.25. The value reaches 0 through this method only while spawned; when
		// not spawned, a negative input is stored as a negative fraction.
		float h = (float) (health/getMaxHealth());
		if (h>1) h=1;//只保存百分比
		this.health = h;
		if (activeMob!=null&&!dead) {
			if (health<=0) {
				// Zero or less while spawned kills the mob through MythicMobs instead of writing a
				// non-positive health to the entity.
				activeMob.setDead();
				this.health = 0;
			}else {
				activeMob.getLivingEntity().setHealth(health);
			}
		}	
	}

	public double getMaxHealth() {
		// Each call evaluates the attribute formula again, so this costs a script evaluation every
		// time.
		return maxHealth+getNowAttribute("health");
	}

	public void setMaxHealth(double maxHealth) {
		this.maxHealth = maxHealth;
		if (this.maxHealth<=10) this.maxHealth=10;
	}

	public double getMagic() {
		// Because only the fraction is stored, raising the maximum raises current magic in
		// proportion.
		return magic*getMaxMagic();
	}

	public void setMagic(double magic) {
		// Clamps the fraction to 0..1. Example: with max 100, input 130 gives 1 and input -5 gives
		// 0.
		float m = (float) (magic/getMaxMagic());
		if (m>1) m=1;
		if (m<0) m = 0;
		this.magic = m;
	}

	public double getMaxMagic() {
		return maxMagic+getNowAttribute("magic");
	}

	public double getPAttack() {
		return pAttack+getNowAttribute("physicalAttack");
	}

	public double getMAttack() {
		return mAttack+getNowAttribute("magicAttack");
	}

	public double getPDefense() {
		return pDefense+getNowAttribute("physicalDefense");
	}

	public double getMDefense() {
		return mDefense+getNowAttribute("magicDefense");
	}
	
	/**
	 * 
	 * @param parameter
	 * health/magic/physicalAttack/magicAttack/physicalDefense/magicDefense
	 */
	//计算属性
	private double getNowAttribute(String parameter) {
		// Fills Settings.I.attributeCalc and evaluates it. <attribute> is aptitude × aptitude
		// point, <point> is the allotted points, <growValue> is growth × growth point, and
		// <attributeFactor> comes from config. Example: formula
		// "<attribute>*<point>*<attributeFactor>" with aptitude 2.0 × 0.5, point 3 and factor 10
		// becomes "1.0*3*10", which gives 30. An unknown parameter keeps the "1" defaults.
		String attribute="1",point="1",attributeFactor="1";
		switch (parameter) {
		case "health":
			attribute = String.valueOf(this.attribute.getHealth()*this.attribute.getHealthPoint());
			point = String.valueOf(allot.getHealth());
			attributeFactor= String.valueOf(Settings.I.attributeFactor.get("health"));
			break;
		case "magic":
			attribute = String.valueOf(this.attribute.getMagic()*this.attribute.getMagicPoint());
			point = String.valueOf(allot.getMagic());
			attributeFactor= String.valueOf(Settings.I.attributeFactor.get("magic"));
			break;
		case "physicalAttack":
			attribute = String.valueOf(this.attribute.getPhysicalAttack()*this.attribute.getPhysicalAttackPoint());
			point = String.valueOf(allot.getPhysicalAttack());
			attributeFactor= String.valueOf(Settings.I.attributeFactor.get("physicalAttack"));
			break;
		case "magicAttack":
			attribute = String.valueOf(this.attribute.getMagicAttack()*this.attribute.getMagicAttackPoint());
			point = String.valueOf(allot.getMagicAttack());
			attributeFactor= String.valueOf(Settings.I.attributeFactor.get("magicAttack"));
			break;
		case "physicalDefense":
			attribute = String.valueOf(this.attribute.getPhysicalDefense()*this.attribute.getPhysicalDefensePoint());
			point = String.valueOf(allot.getPhysicalDefense());
			attributeFactor= String.valueOf(Settings.I.attributeFactor.get("physicalDefense"));
			break;
		case "magicDefense":
			attribute = String.valueOf(this.attribute.getMagicDefense()*this.attribute.getMagicDefensePoint());
			point = String.valueOf(allot.getMagicDefense());
			attributeFactor= String.valueOf(Settings.I.attributeFactor.get("magicDefense"));
			break;
		}		
		String math = Settings.I.attributeCalc;
		// "<attribute>" includes its closing bracket, so replacing it does not touch
		// "<attributeFactor>".
		math = math.replaceAll("<attribute>", attribute);
		math = math.replaceAll("<point>", point);
		
		math = math.replaceAll("<growValue>", String.valueOf(this.attribute.getGrowthValue()*this.attribute.getGrowthValuePoint()));
		math = math.replaceAll("<attributeFactor>", attributeFactor);
		try {
			if (OnCommand.hasDebug(ownerName)) {
				// With debug on for the owner, the formula is evaluated an extra time just to
				// print the result.
				sendOwnerMsg("§a[debug]"+parameter+"="+math+">>>"+((Number)jse.eval(math)).doubleValue());
			}
			return ((Number)jse.eval(math)).doubleValue();
		} catch (ScriptException e) {
			e.printStackTrace();
		}
		// Reached only after a ScriptException; the stat term then counts as 1.
		return 1D;
	}
	
	public List<SolderSkill> getActiveSkill(){
		// Returns every non-empty slot, both active and passive skills, in slot order.
		List<SolderSkill> list = new ArrayList<>();
		for (int i=0;i<skills.length;i++) {
			if (skills[i]!=null) {
				list.add(skills[i]);
			}
		}	
		return list;
	}
	
	public boolean isOwner(Player p) {
		if(!p.getUniqueId().equals(owner)) {
			return false;
		}
		return true;
	}
	
	public JsonArray getEquipmentJson() {
		// Gives one entry per slot, with the string "Null" for empty or air slots, so positions in
		// the array still match the equipment indexes.
		JsonArray array = new JsonArray();
		for (int i=0;i<equipment.length;i++) {
			if (equipment[i]==null||equipment[i].getType()==Material.AIR) {
				array.add("Null");
			}else {
				array.add(MessageHub.itemStackToJson(equipment[i]));
			}
		}
		return array;
	}
	
	public void setEquipment(ItemStack[] items) {
		// Keeps the given array itself. While spawned it also dresses the entity, which needs at
		// least 5 entries in slot order 0..4.
		equipment = items;
		if (activeMob!=null&&!dead) {
			EntityEquipment ee = activeMob.getLivingEntity().getEquipment();
			ee.setHelmet(items[0]);
			ee.setChestplate(items[1]);
			ee.setLeggings(items[2]);
			ee.setBoots(items[3]);
			ee.setItemInHand(items[4]);
		}	
	}
	
	public String getStateString() {
		// friendly and any other state fall through to the last label.
		if (state==SolderState.auto) {
			return "自动攻击";
		}else if (state==SolderState.ActiveAttack) {
			return "主动攻击";
		}else if (state==SolderState.PassiveAttack) {
			return "被动攻击";
		}
		return "禁止攻击";
	}
	
	public void setState(SolderState state) {
		this.state = state;
	}
	
	public void addPassiveThreat(LivingEntity le) {
		// threatSet is created in spawn, so call this only after the solder has been spawned.
		if (threatSet.contains(le)) {
			return;
		}
		threatSet.add(le);
	}
	
	public void destroy(boolean autoSpawn) {
		// Acts only when a live, not-dead mob exists. It stops every task, records the caller's
		// autoSpawn flag, removes the entity and unregisters the mob. life and dead are left
		// unchanged, so the solder can be summoned again.
		if (activeMob!=null&&!activeMob.isDead()) {
			stopPickup();
			stopProtectTask();
			stopThreatTask();
			stopCastActiveSkillTask();
			this.autoSpawn=autoSpawn;
			activeMob.getLivingEntity().remove();
			activeMob.setDead();
			MythicMobs.inst().getMobManager().unregisterActiveMob(activeMob);
			activeMob=null;
			sendOwnerMsg("§c[系统]§a英灵§e§l"+solderName+"§a已经撤退");
		}
	}
	
	public void death() {
		// Lowers life by the configured cost, floored at 0. Example: life 5 and cost 2 give 3,
		// while life 1 and cost 2 give 0. It marks the solder dead and stops all tasks even when
		// no mob is spawned.
		if (life-Settings.I.perDeathCostLife<0) {
			life = 0;
		}else {
			life = life - Settings.I.perDeathCostLife;
		}		
		health = 0;
		dead = true;
		autoSpawn=false;
		stopPickup();
		stopProtectTask();		
		stopThreatTask();
		stopCastActiveSkillTask();
		if (activeMob==null) {
			return;
		}
		if (!activeMob.isDead()) {
			activeMob.setDead();
		}
		// Unregistering drops the mob from MythicMobs' tracking after it is marked dead.
		MythicMobs.inst().getMobManager().unregisterActiveMob(activeMob);
		activeMob = null;	
	}
	
	//需要升级到下一级所需要的经验数值,返回-1则表示达到最高等级
	public double getLevelUpNeedExp() {
		// The list is indexed by level - 1. Example: a list of size 3 serves levels 1 to 3; level
		// 4 gets -1, so the highest reachable level is size + 1.
		if (Settings.I.levelNeedExp.size()<level) {
			return -1;//达到了等级上限
		}
		return Settings.I.levelNeedExp.get(level-1);
	}
	
	public void levelUp() {
		// Each level adds one point to each of the six allotment stats.
		level++;
		int[] c = {1,1,1,1,1,1};
		allot.addAllot(c);
	}
	
	public void addExp(double exp) {
		// Spends the gain across levels. Example: needs of 100 and 150, current exp 30 and a gain
		// of 200: 230 ≥ 100 levels up with 130 left, then 130 < 150 stores exp 130. At max level
		// the exp is zeroed and the rest is discarded; a gain of zero or less does nothing.
		double remain = exp;
		while (remain>0) {		
			double need = getLevelUpNeedExp();
			if (need<0) {//达到最大等级
				this.sendOwnerMsg("§c[系统]§a你的英灵已达到最大等级§e§l"+getLevel());
				this.setExp(0);
				remain = 0;
				continue;
			}
			if (remain+this.getExp()>=need) {
				levelUp();
				remain = remain+this.getExp()-need;
				this.setExp(0);
				this.sendOwnerMsg("§c[系统]§a你的英灵已经升级至§e§l"+getLevel());
			}else {
				this.setExp(this.getExp()+remain);			
				if (remain>0) {
					this.sendOwnerMsg("§c[系统]§a你的英灵获得了§b§l"+(int)remain+"§a点经验,当前经验:§e§l"+(int)(this.getExp())+"§8/§c§l"+(int)need);
				}			
				remain=0;
			}	
		}
	}
	
	public void addExp(LivingEntity le) {
		// Looks up the kill's exp by entity type name, ignoring case; if several keys match, the
		// last one found wins. No match or a value of 0 returns early, then the same loop as
		// addExp(double) runs.
		double remain = 0;
		for (String name : Settings.I.expList.keySet()) {
			if (le.getType().toString().equalsIgnoreCase(name)){
				remain = Settings.I.expList.get(name);
			}
		}
		if(remain==0)return;
		//注意以下代码在非0的情况下执行,所以不考虑remain因为非0而得到无限执行的情况,也就不必再加一重remain的判定条件
		while (remain>0) {		
			double need = getLevelUpNeedExp();
			if (need<0) {//达到最大等级
				this.sendOwnerMsg("§c[系统]§a你的英灵已达到最大等级§e§l"+getLevel());
				this.setExp(0);
				remain = 0;
				continue;
			}
			if (remain+this.getExp()>=need) {
				levelUp();
				remain = remain+this.getExp()-need;
				this.setExp(0);
				this.sendOwnerMsg("§c[系统]§a你的英灵已经升级至§e§l"+getLevel());
			}else {
				this.setExp(this.getExp()+remain);
				this.sendOwnerMsg("§c[系统]§a你的英灵获得了§b§l"+(int)remain+"§a点经验,当前经验:§e§l"+(int)(this.getExp())+"§8/§c§l"+(int)need);
				remain=0;
			}	
		}
	}
	
	public void learnSkill(SolderSkill ss) {
		// count is filled slots + 1, and r is the configured chance for that count and book level.
		// The first skill is always added. While a slot is free, a roll in [0,10) no greater than
		// r adds the skill, and anything else overwrites a random existing one. Example: 2 of 4
		// slots filled and r = 5: a roll of 4.3 adds, a roll of 7.8 replaces slot 0 or 1. When all
		// slots are full, the skill always replaces one.
		int count=1;
		for (int i=0;i<skills.length;i++) {
			if (skills[i]!=null) {
				count++;
			}
		}
		String math = Settings.I.newSkillByLearnChance;
		math = math.replaceAll("<SkillNum>", String.valueOf(count));
		math = math.replaceAll("<SkillBookLevel>", String.valueOf(ss.getLevel()));
		try {
			double r = ((Number)jse.eval(math)).doubleValue();
			if (count==1||(count<=skills.length&&(SolderPlugin.rd.nextInt(10)+SolderPlugin.rd.nextDouble())<=r)) {
				addSkill(ss);
			}else {
				// count - 1 equals the number of filled slots, which works because filled slots
				// are the leading ones.
				insertSkill(ss,count-1);
			}
		} catch (ScriptException e) {
			e.printStackTrace();
		}	
	}
	
	private void addSkill(SolderSkill ss) {
		// When no slot is free, nothing is stored and no message is sent.
		for (int i=0;i<skills.length;i++) {
			if (skills[i]==null) {
				skills[i]=ss;
				sendOwnerMsg("§c[系统]§a恭喜你的英灵§c§l"+solderName+"§a领悟了新的技能§b§l"+ss.getSkillName()+"§e§l"+ss.getLevel());
				break;
			}
		}
	}
	
	private void insertSkill(SolderSkill ss,int count) {
		// Overwrites a random slot in [0, count) and tells the owner which skill was forgotten.
		int rd = SolderPlugin.rd.nextInt(count);
		String old = skills[rd].getSkillName()+"§e§l"+skills[rd].getLevel();
		skills[rd]=ss;
		sendOwnerMsg("§c[系统]§a你的英灵成功的领悟了技能b§l"+ss.getSkillName()+"§e§l"+ss.getLevel()+"§a但遗忘了§b§l"+old);
	}
	
	
	
	public void startCastActiveSkillTask() {
		// Runs every 20 ticks after a 20-tick delay. Outside the friendly state, it fires active
		// skills only while the threat table has targets.
		castActiveSkillTaskID = Bukkit.getScheduler().runTaskTimer(SolderPlugin.instance, new Runnable() {
			@Override
			public void run() {
				if (state==SolderState.friendly) {
					return;
				}
				if (tt!=null) {
					if (tt.getAllThreatTargets()!=null) {
						Set<AbstractEntity> set = tt.getAllThreatTargets();
						if (set.size()!=0) {
							castSkill(true);
						}
					}
				}		
				
			}		
		},20, 20).getTaskId();
	}
	
		
	public void startThreatTask() {	
			// Runs every 2 ticks. The count rises only on runs that reach the end, so magic
			// regenerates roughly every tenth run through setMagic's clamp. After that, the state
			// decides targeting.
			threatTaskID = Bukkit.getScheduler().scheduleSyncRepeatingTask(SolderPlugin.instance, new Runnable() {
				private int count=0;
				@Override
				public void run() {
					if (activeMob==null||activeMob.getLivingEntity()==null) {
						return;
					}
					
					
					//每10次执行恢复一次魔法
					if (count>=10) {
						count =0;
						double m = getMagic();
						double max = getMaxMagic();
						// A negative magic value is reset to 0 before regenerating.
						if (m<0) setMagic(0);
						if (m<max) {
							setMagic(m+Settings.I.solderDefaultMagicRecoverySpeed);
						}
						
					}
					if (state == SolderState.friendly) {
						((Creature)activeMob.getLivingEntity()).setTarget(null);
						if (tt!=null) {
							tt.dropCombat();
						}			
					}else if (state == SolderState.PassiveAttack) {
						// PassiveAttack: players and other solders are skipped unless
						// attackOtherPlayer is set; with it set, a world with PvP off ends combat
						// and this run. Targets not in threatSet are cleared, and when several
						// pass, the last one looped over ends up as the target.
						Set<AbstractEntity> set = tt.getAllThreatTargets();
						for (AbstractEntity ae:set) {
							if (ae.getBukkitEntity() instanceof LivingEntity) {
								if (!attackOtherPlayer) {
									LivingEntity le = (LivingEntity) ae.getBukkitEntity();
									if (le instanceof Player) {
										((Creature)activeMob.getLivingEntity()).setTarget(null);
										tt.clearTarget();
										continue;
									}else if (SolderPlugin.instance.solderManager.getSolder(le)!=null) {
										((Creature)activeMob.getLivingEntity()).setTarget(null);
										tt.clearTarget();
										continue;
									}
								}else {
									if (!activeMob.getEntity().getBukkitEntity().getWorld().getPVP()) {
										((Creature)activeMob.getLivingEntity()).setTarget(null);
										tt.dropCombat();
										return;
									}
								}
								
								if (!threatSet.contains(ae.getBukkitEntity())) {
									((Creature)activeMob.getLivingEntity()).setTarget(null);
									tt.clearTarget();
									continue;
								}
								((Creature)activeMob.getLivingEntity()).setTarget((LivingEntity) ae.getBukkitEntity());
							}
						}		
					}else if (state == SolderState.ActiveAttack) {
						// ActiveAttack uses the same player, solder and PvP filters but never
						// picks a target itself, leaving that to the mob's own threat handling.
						Set<AbstractEntity> set = tt.getAllThreatTargets();
						for (AbstractEntity ae:set) {
							if (ae.getBukkitEntity() instanceof LivingEntity) {
								if (!attackOtherPlayer) {
									LivingEntity le = (LivingEntity) ae.getBukkitEntity();
									if (le instanceof Player) {
										((Creature)activeMob.getLivingEntity()).setTarget(null);
										tt.clearTarget();
										continue;
									}else if (SolderPlugin.instance.solderManager.getSolder(le)!=null) {
										((Creature)activeMob.getLivingEntity()).setTarget(null);
										tt.clearTarget();
									}
								}else {
									if (!activeMob.getEntity().getBukkitEntity().getWorld().getPVP()) {
										((Creature)activeMob.getLivingEntity()).setTarget(null);
										tt.dropCombat();
										return;
									}
								}
							}
						}
					}else if (state == SolderState.auto) {
						// auto: scans a 10×3×10 box and adds 5 threat to monsters, except other
						// solders when attackOtherPlayer is off. Players gain threat only with
						// world PvP on, attackOtherPlayer set and not being the owner. The top
						// threat holder then becomes the target.
						LivingEntity le = activeMob.getLivingEntity();
						List<Entity> list = le.getNearbyEntities(10, 3, 10);
						for (Entity en:list) {
							if (en instanceof Monster) {
								if (!attackOtherPlayer&&SolderPlugin.instance.solderManager.getSolder((LivingEntity)en)!=null) {
								}else {
									activeMob.getThreatTable().threatGain(BukkitAdapter.adapt(en), 5);
								}						
							}
							if (en instanceof Player) {
								if (le.getWorld().getPVP()&&attackOtherPlayer&&!en.getUniqueId().equals(owner)) {
									activeMob.getThreatTable().threatGain(BukkitAdapter.adapt(en), 5);
								}
							}
						}
						
						if (activeMob.getThreatTable().size()>0) {
							((Creature)activeMob.getLivingEntity()).setTarget((LivingEntity) activeMob.getThreatTable().getTopThreatHolder().getBukkitEntity());		
						}
					}
					count++;
				}			
			},2, 2);	
			
	}
	
	public void startProtectTask() {
		// Every 2 ticks, checks whether the entity died without death() being called and respawns
		// it.
		protectTaskID = Bukkit.getScheduler().scheduleSyncRepeatingTask(SolderPlugin.instance, new Runnable() {
			@Override
			public void run() {
				protectEntity();
			}
		}, 2, 2);
	}
	
	public void stopProtectTask() {
		// The three stop methods cancel by id but leave the stored id in place, unlike stopPickup.
		if (protectTaskID==0) {
			return;
		}
		Bukkit.getScheduler().cancelTask(protectTaskID);
	}
	
	public void stopThreatTask() {
		if (threatTaskID==0) {
			return;
		}
		Bukkit.getScheduler().cancelTask(threatTaskID);
	}
	
	public void stopCastActiveSkillTask() {
		if (castActiveSkillTaskID==0) {
			return;
		}
		Bukkit.getScheduler().cancelTask(castActiveSkillTaskID);
	}
	
	private synchronized void protectEntity() {
		// Synchronized on this instance. It respawns only when the solder is not flagged dead, so
		// a death() call first stops the respawn.
		if (!isOnline()) {
			return;
		}
		if (activeMob!=null&&!dead) {
			if (activeMob.getLivingEntity().isDead()) {
				activeMob = null;
				spawn();
			}
		}	
	}
	
	public void spawn() {
		// Checks run in this order: owner online, not already spawned, life above 0, not dead,
		// player level, MythicMob type exists. The location is taken now, but the mob appears 20
		// ticks later, and the success message is sent at once.
		if (!isOnline()) {
			return;
		}
		Player p = Bukkit.getPlayer(owner);	
		MythicMob mm = api.getMythicMob(mythicMob);
		if (activeMob!=null) {
			p.sendMessage("§c[系统]§a该英灵已经出战,无法重复召唤!");
			return;
		}
		if (life==0) {
			p.sendMessage("§c[系统]§a该英灵寿终正寝,请先使用道具恢复英灵的寿命");
			return;
		}
		if (dead) {
			this.sendOwnerMsg("§c[系统]§a英灵已经死亡,无法召唤.请先复活英灵");
			return;
		}		
		if (p.getLevel()<needPlayerLevel) {
			this.sendOwnerMsg("§c[系统]§a该英灵至少需要玩家等级§c§l"+needPlayerLevel+"§a才可以召唤");
			return;
		}
		if (mm==null) {
			this.sendOwnerMsg("§c[系统]§a不存在的英灵类型,请联系管理员");
			return;
		}
		Location loc = p.getLocation();
		AbstractLocation aloc = new AbstractLocation(BukkitAdapter.adapt(Bukkit.getWorld(p.getWorld().getName())), loc.getX(), loc.getY(), loc.getZ());
		Bukkit.getScheduler().runTaskLater(SolderPlugin.instance, new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// Checked again after the delay, since the owner may have logged off or another
				// spawn may have finished in between.
				if (!isOnline()||activeMob!=null) {
					return;
				}
				// These calls change the MythicMob definition returned by the API, not only this
				// spawned entity: targeting is limited to retaliation, the goal to melee attack,
				// and drops and level modifiers are cleared.
				mm.getAITargetSelectors().clear();
				mm.getAITargetSelectors().add("Clear");
				mm.getAITargetSelectors().add("hurtbytarget");
				mm.getAIGoalSelectors().clear();
				mm.getAIGoalSelectors().add("Clear");
				mm.getAIGoalSelectors().add("meleeattack");
				if (mm.getDrops()!=null) {
					mm.getDrops().clear();
				}
				if (mm.getDropsPerLevel()!=null) {
					mm.getDropsPerLevel().clear();
				}
				if (mm.getLevelModifiers()!=null) {
					mm.getLevelModifiers().clear();
				}
				
				ActiveMob am = mm.spawn(aloc, 1);
				MobData mob = MobData.getMobDataByMobName(mobName);
				
				if (mob.getDisgSkin()!=null&&!mob.getDisgSkin().equals("")) {
					if (Bukkit.getPluginManager().isPluginEnabled("LibsDisguises")) {
						CompatibilityManager.LibsDisguises.setDisguise(am, "player:"+Settings.I.solderName+" §c§l"+solderName+":"+mob.getDisgSkin());
					}
				}
				SolderPlugin.instance.solderManager.addSpawnSet(am);
				// Tasks left from an earlier spawn are cancelled before new ones start, so a
				// respawn from protectEntity does not leave duplicate repeating tasks.
				stopPickup();
				stopProtectTask();
				stopThreatTask();
				stopCastActiveSkillTask();
				startProtectTask();
				startThreatTask();
				startCastActiveSkillTask();
				am.setFaction("Solder>>"+p.getName());
				am.setOwner(owner);
				am.getEntity().setMaxHealth(getMaxHealth());
				// activeMob is still null here, so getHealth() only computes the value and does
				// not touch an entity.
				am.getEntity().setHealth(getHealth());
				am.getLivingEntity().setCustomName(Settings.I.solderName.replace("<solderName>", solderName).replaceAll("<level>", String.valueOf(level)).replaceAll("<owner>", ownerName));
				am.getLivingEntity().setRemoveWhenFarAway(false);
				am.getLivingEntity().setCustomNameVisible(true);
				loadEquipment(am);
				// The handle is set after the tasks are scheduled; they tolerate a null handle
				// until then.
				activeMob = am;
				autoSpawn=true;
				tt = activeMob.getThreatTable();
				threatSet = new HashSet<Entity>();
				if (pickupItem) startPickup();
			}
		}, 20);	
		p.sendMessage("§c[系统]§a英灵§e§l"+solderName+"§a已经出战!");
	}
	
	public void startPickup() {
		// Every 20 ticks, takes item entities within 2 blocks into inventory. Capacity is checked
		// once before each scan, and air stacks are removed from the world without being stored.
		pickupTaskID =  Bukkit.getScheduler().runTaskTimer(SolderPlugin.instance, new Runnable() {
			@Override
			public void run() {
				if (!pickupItem||activeMob==null||activeMob.isDead()||inventory.size()>=maxInventorySlot||!isOnline()) {
					return;
				}
				LivingEntity le = activeMob.getLivingEntity();
				List<Entity>  ens = le.getNearbyEntities(2, 2, 2);
				for (Entity en:ens) {
					if (en instanceof Item) {
						Item it = (Item) en;
						ItemStack item = it.getItemStack();
						it.remove();
						if (item!=null&&item.getType()!=Material.AIR) {
							inventory.add(item);
						}
					}
				}
			}
		}, 20, 20).getTaskId();	
	}
	
	public void stopPickup() {
		if(pickupTaskID>0) {
			Bukkit.getScheduler().cancelTask(pickupTaskID);
			// Resetting to 0 lets setPickupItem and later starts see that no pickup task is
			// running.
			pickupTaskID=0;//必须在这里设置回0级,以防影响到错误的判定,引发BUG
		}	
	}
	
	
	
	public void followOwner() {
		// Outside combat, the navigation's a method is given the point beside the owner from
		// getDirection together with speed. Beyond 20 blocks the mob teleports to the owner and
		// leaves combat.
		if (activeMob==null||!isOnline())return;
		Player p = Bukkit.getPlayer(owner);
		LivingEntity le = activeMob.getLivingEntity();	
		//当仇恨列表里面没有东西的时候
		if (!activeMob.hasThreatTable()||!activeMob.getThreatTable().inCombat()) {
			((EntityInsentient)((CraftEntity) le).getHandle()).getNavigation().a(getDirection(p).getX(), getDirection(p).getY(), getDirection(p).getZ(), speed);
		}
		
		double distance = p.getLocation().distance(le.getLocation());
		
		if (distance>20) {	
			le.teleport(p.getLocation());
			if (activeMob.getThreatTable().inCombat()) {
				activeMob.getThreatTable().dropCombat();
			}
		}
	}
	
	private Location getDirection(Player player) {
		// Turns yaw into a 0..359 heading with +270 mod 360 and picks one of eight 45-degree
		// sectors, shifting x and/or z by 2 blocks. Example: yaw 0 gives 270, so x - 2; yaw 90
		// gives 0, so z - 2; yaw -90 gives 180, so z + 2. A result that stays negative falls into
		// the first branch.
		Location loc = player.getLocation().clone();
		int degrees = (Math.round(player.getLocation().getYaw())+270)%360;
		//按玩家朝向偏移2格
		if (degrees <= 22) {
			loc.setZ(loc.getZ() - 2.0D);
			return loc;
		}
		if (degrees <= 67) {
			loc.setZ(loc.getZ() - 2.0D);
			loc.setX(loc.getX() + 2.0D);
			return loc;
		}
		if (degrees <= 112) {
			loc.setX(loc.getX() + 2.0D);
			return loc;
		}
		if (degrees <= 157) {
			loc.setZ(loc.getZ() + 2.0D);
			loc.setX(loc.getX() + 2.0D);
			return loc;
		}
		if (degrees <= 202) {
			loc.setZ(loc.getZ() + 2.0D);
			return loc;
		}
		if (degrees <= 247) {
			loc.setZ(loc.getZ() + 2.0D);
			loc.setX(loc.getX() - 2.0D);
			return loc;
		}
		if (degrees <= 292) {
			loc.setX(loc.getX() - 2.0D);
			return loc;
		}
		if (degrees <= 337) {
			loc.setZ(loc.getZ() - 2.0D);
			loc.setX(loc.getX() - 2.0D);
			return loc;
		}
		if (degrees <= 359) {
			loc.setZ(loc.getZ() - 2.0D);
			return loc;
		}
		return null;
	}
	private void loadEquipment(ActiveMob am) {
		// Slots 0..4 map to the armor pieces and hand. Drop chances of 0 keep the gear from
		// dropping when the mob dies.
		EntityEquipment ee = am.getLivingEntity().getEquipment();
		ee.setHelmet(equipment[0]);
		ee.setChestplate(equipment[1]);
		ee.setLeggings(equipment[2]);
		ee.setBoots(equipment[3]);
		ee.setItemInHand(equipment[4]);
		ee.setBootsDropChance(0f);
		ee.setChestplateDropChance(0f);
		ee.setHelmetDropChance(0f);
		ee.setItemInHandDropChance(0f);
		ee.setLeggingsDropChance(0f);
	}
	

	
	
	public void sendOwnerMsg(String msg) {
		// Sends nothing when the owner is offline.
		if (!isOnline()) {
			return;
		}
		Bukkit.getPlayer(owner).sendMessage(msg);
	}
	
	public boolean isOnline() {
		// Scans all online players for the owner's UUID on every call.
		for (Player p:Bukkit.getOnlinePlayers()) {
			if (p.getUniqueId().equals(owner)) {
				return true;
			}
		}
		return false;
	}
	
}
