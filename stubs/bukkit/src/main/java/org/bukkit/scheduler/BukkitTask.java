// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable task;
    final long period;
    long next;
    boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable task, long next, long period) {
        this.id = id;
        this.owner = owner;
        this.task = task;
        this.next = next;
        this.period = period;
    }

    public int getTaskId() { return id; }

    public void cancel() { cancelled = true; }
}
