/*
 * Holds the data for one soldier template in a static registry keyed by mobName. addMobData stores
 * a template; getMobDataByMobName returns it, or null for a name never added.
 */
package com.telsazo.MineSolder.Data.Mob;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 英灵模板, read from plugins/<plugin>/Solder/<mobName>.yml by MobConfig
 */
@Data
@AllArgsConstructor
public class MobData {

	private static Map<String, MobData> mobDataMap = new HashMap<>();

	String mobName;
	String mythicMob;
	String disgSkin;
	MobAttribute attribute;
	int needPlayerLevel;
	String[] allowSkill;
	double initialHelath;
	double initalMagic;
	double initalPAttack;
	double initalMAttack;
	double initalPDefense;
	double initalMDefense;
	double initalSpeed;
	int life;

	public static void addMobData(MobData md) {
		// A later template with the same mobName replaces the earlier one.
		mobDataMap.put(md.getMobName(), md);
	}

	public static MobData getMobDataByMobName(String mobName) {
		return mobDataMap.get(mobName);
	}
}
