// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.event;

/** Shared base of this stand-in's cancellable events. */
public abstract class CancellableEvent extends Event implements Cancellable {
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
