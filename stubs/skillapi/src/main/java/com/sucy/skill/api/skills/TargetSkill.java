// Stand-in for SkillAPI (not the real plugin): skills named in plugins/SkillAPI/skills.yml; a cast is printed.
package com.sucy.skill.api.skills;

import org.bukkit.entity.LivingEntity;

/** A skill cast on a target. */
public interface TargetSkill {
    boolean cast(LivingEntity user, LivingEntity target, int level, boolean isAlly);
}
