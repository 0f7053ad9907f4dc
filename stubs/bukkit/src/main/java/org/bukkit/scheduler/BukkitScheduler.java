// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/** Runs tasks by server tick (20 a second), in the order they were scheduled. */
public class BukkitScheduler {
    private final Map<Integer, BukkitTask> tasks = new LinkedHashMap<>();
    private int nextId = 1;
    private long tick;

    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, plugin, task, tick + Math.max(1, delay), period);
        tasks.put(t.id, t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    public void cancelTask(int id) {
        BukkitTask t = tasks.remove(id);
        if (t != null) {
            t.cancel();
        }
    }

    public void cancelTasks(Plugin plugin) {
        new ArrayList<>(tasks.values()).stream().filter(t -> t.owner == plugin).forEach(t -> cancelTask(t.id));
    }

    public long getCurrentTick() { return tick; }

    /** Advances one tick and runs the tasks due; a task's exception is logged and the task goes on. */
    public void tick() {
        tick++;
        for (BukkitTask t : new ArrayList<>(tasks.values())) {
            if (t.cancelled || t.next > tick) {
                continue;
            }
            if (t.period > 0) {
                t.next = tick + t.period;
            } else {
                tasks.remove(t.id);
            }
            try {
                t.task.run();
            } catch (RuntimeException e) {
                t.owner.getLogger().warning("Task #" + t.id + " generated an exception");
                e.printStackTrace();
            }
        }
    }
}
