// Stand-in for SkillAPI (not the real plugin): skills named in plugins/SkillAPI/skills.yml; a cast is printed.
package com.sucy.skill.api.skills;

import org.bukkit.entity.LivingEntity;

/** A skill cast where the user looks. */
public interface SkillShot {
    boolean cast(LivingEntity user, int level);
}
