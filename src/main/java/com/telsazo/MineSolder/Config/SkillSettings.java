package com.telsazo.MineSolder.Config;

import java.util.Map;

public class SkillSettings {

	public static SkillSettings I;

	public SkillSettings(){
		I = this;
	}

	/**
	 * 英灵技能: skill name -> icon, cooldown, chance, level, needMagic, active, detail
	 */
	public Map<String, Map<String, Object>> skills;

}
