// Stand-in for MythicMobs (not the real plugin): mob types from plugins/MythicMobs/Mobs/*.yml, spawning, threat tables.
package io.lumine.xikage.mythicmobs.compatibility;

import io.lumine.xikage.mythicmobs.mobs.ActiveMob;

/** Hooks into other plugins. The stand-in server has no LibsDisguises, so callers that check for it never disguise. */
public final class CompatibilityManager {
    public static final LibsDisguisesSupport LibsDisguises = new LibsDisguisesSupport();

    private CompatibilityManager() {}

    public static class LibsDisguisesSupport {
        /** A disguise is drawn by the client only; the stand-in keeps nothing of it. */
        public void setDisguise(ActiveMob mob, String disguise) {}
    }
}
