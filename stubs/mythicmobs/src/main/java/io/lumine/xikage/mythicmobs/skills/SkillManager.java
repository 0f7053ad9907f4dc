// Stand-in for MythicMobs (not the real plugin): mob types from plugins/MythicMobs/Mobs/*.yml, spawning, threat tables.
package io.lumine.xikage.mythicmobs.skills;

/** MythicMobs' own mob skills; the stand-in mobs have none. */
public class SkillManager {
}
