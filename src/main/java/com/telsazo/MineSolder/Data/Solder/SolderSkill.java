/*
 * Models one configured skill of a summoned mob and casts it through SkillAPI. The constructor
 * copies the skill's settings from SkillSettings; useSkill later reads the mob's magic and threat
 * table, casts, then spends magic and stamps lastTime, which isCooldown and canUseSkill compare
 * against the cooldown.
 */
package com.telsazo.MineSolder.Data.Solder;

import com.google.gson.JsonObject;
import com.telsazo.MineSolder.Config.SkillSettings;
import com.telsazo.MineSolder.SolderPlugin;
import com.sucy.skill.SkillAPI;
import com.sucy.skill.api.skills.Skill;
import com.sucy.skill.api.skills.SkillShot;
import com.sucy.skill.api.skills.TargetSkill;

import io.lumine.xikage.mythicmobs.adapters.AbstractEntity;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.bukkit.entity.LivingEntity;

@Data
@AllArgsConstructor
public class SolderSkill implements Serializable{

	/**
	 * 技能类
	 */
	private static final long serialVersionUID = -3967772623615787002L;
	
	/**
	 * Null when the constructor's name is not a configured skill; the other fields then keep their
	 * defaults.
	 */
	String skillName;
	
	int icon;
	int cooldown;
	/**
	 * Epoch milliseconds of the last cast; 0 means never cast, so a new skill starts ready.
	 */
	long lastTime;
	
	int chance;
	int level;
	double needMagic;
	
	boolean active;
	String detail;
	
	public SolderSkill(String name) {
		if(!SkillSettings.I.skills.containsKey(name)) {
			this.skillName = null;
			return;
		}
		this.skillName = name;
		Map<String, Object> map = SkillSettings.I.skills.get(name);
		this.icon = (int) map.get("icon");
		this.cooldown = (int) map.get("cooldown");
		this.lastTime = 0;
		
		this.chance = (int) map.get("chance");
		this.level = (int) map.get("level");
		// The stored value must be an Integer; it is widened to double here.
		this.needMagic = (int) map.get("needMagic");
		this.active = (boolean) map.get("active");
		this.detail = (String) map.get("detail");
	}

	/**
	 * Leaves out lastTime, so cooldown state is not written.
	 */
	public JsonObject toJson() {
		JsonObject job = new JsonObject();
		job.addProperty("skillName", skillName);
		job.addProperty("icon", icon);
		job.addProperty("cooldown", cooldown);
		job.addProperty("chance", chance);
		job.addProperty("level", level);
		job.addProperty("needMagic", needMagic);
		
		job.addProperty("active", active);
		job.addProperty("detail", detail);
		return job;
	}
	
	public boolean isCooldown() {
		// The cooldown is in seconds and elapsed time in milliseconds: with a cooldown of 5, the
		// skill is ready once more than 5000 ms have passed.
		if((System.currentTimeMillis() - lastTime)>(cooldown * 1000)) {
			return false;
		}
		return true;
	}

	public boolean canUseSkill() {
		if(isCooldown()) {
			return false;
		}
		return true;
	}
	
	public Skill getSkill() {
		return SkillAPI.getSkill(skillName);
	}
	
	/**
	 * Ignores the cooldown, which canUseSkill checks. Returns false with no change when magic is
	 * short, the plugin lacks the name, or the threat table is empty.
	 */
	public boolean useSkill(Solder sd) {
		if(sd.getMagic()<needMagic) {
			return false;
		}
		if(!SolderPlugin.instance.hasSkillName(skillName)) {
			return false;
		}
		Set<AbstractEntity> set = sd.getActiveMob().getThreatTable().getAllThreatTargets();
		if(set.size() == 0) {
			return false;
		}
		AbstractEntity tae = sd.getActiveMob().getThreatTable().getTopThreatHolder();
		Skill skill = getSkill();
		if(skill instanceof TargetSkill) {
			TargetSkill ts = (TargetSkill)skill;
			ts.cast(sd.getActiveMob().getLivingEntity(),
					(LivingEntity)tae.getBukkitEntity(),
					level,
					false);
		}
		if(skill instanceof SkillShot) {
			SkillShot ss = (SkillShot)skill;
			ss.cast(sd.getActiveMob().getLivingEntity(), level);
		}
		// Reached whenever the checks pass, whichever cast branch ran.
		sd.setMagic(sd.getMagic() - needMagic);
		this.setLastTime(System.currentTimeMillis());
		sd.sendOwnerMsg("§c[系统]§a你的英灵§b§l"+sd.getSolderName()+"§a释放了技能:§c§l"+skillName);		
		return true;
	}
}
