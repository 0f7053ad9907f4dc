// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {}

    /** Removes every colour and format code (the section sign and the character after it). */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
