// Stand-in for SkillAPI (not the real plugin): skills named in plugins/SkillAPI/skills.yml; a cast is printed.
package com.sucy.skill.api.skills;

public abstract class Skill {
    private final String name;

    protected Skill(String name) { this.name = name; }

    public String getName() { return name; }
}
