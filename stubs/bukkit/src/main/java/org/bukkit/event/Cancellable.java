// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
