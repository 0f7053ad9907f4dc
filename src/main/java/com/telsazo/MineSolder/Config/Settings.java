/*
 * Holds configuration values as public fields, shared through the static I, which the constructor
 * points at the latest instance. SolderManager reads them as Settings.I, so an instance must exist
 * before those reads.
 */
package com.telsazo.MineSolder.Config;

import java.util.List;
import java.util.Map;

public class Settings {

	public static Settings I;
	
	public Settings(){
		I = this;
	}
	
	/**
	 * 数据库设置
	 */
	public String MySQL_IP;
	public String MySQL_port;
	public String MySQL_database;
	public String MySQL_user;
	public String MySQL_password;
	public String MySQL_Table;
	/*
	 * 英灵基本设置
	 */
	public int maxSolderNameLeng;
	public int maxSolderSkill;
	public int maxFllowDistance;
	/**
	 * Keys are carry limits and values are permission nodes. SolderManager.getMaxCarrySolderNum
	 * uses the first key whose permission the player holds, and falls back to
	 * maxDefaultCarrySolder.
	 */
	public Map<Integer,String> maxCarrySolderPex;
	public int maxDefaultCarrySolder;
	public int maxFightSolder;
	public int perDeathCostLife;
	public int maxSolderLife;
	public int maxDefaultInventorySlot;
	public double solderDefaultMagicRecoverySpeed;
	/**
	 * 英灵之心
	 */
	public String solderName;
	public String solderAttributeChangeItemLore;
	public int solderAttributeChangeRange;
	public String solderCanArmorItemLore;
	
	/**
	 * 玩家
	 */
	public int perLevelSolderPoint;
	
	public Map<String,Double> expList;
	
	public List<Double> levelNeedExp;
	public Map<String,Double> attributeFactor;
	public String attributeCalc;
	/**
	 * Template lines that skill book lore is matched against by index. Placeholders such as
	 * <skillName>, <skillLevel>, <skillType>, <cooldown> and <magic> mark where SolderManager
	 * reads each value.
	 */
	public List<String> skillBookLore;
	public String newSkillByLearnChance;
	public String respawnNeedItemLore;
	public String addLifeNeedItemLore;
	public int perItemAddLife;
	public String recoveryBookNeedItemLore;
	public int maxBookSolderLevel;
	public String resetSolderNeedItemLore;
	public String excellentSolderSpawnNeedItemLore;
	
	
	
}
