// Stand-in for the Bukkit server API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public static final List<BukkitRunnable> tasks = new ArrayList<>();
    private long wait, period;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        wait = delay;
        this.period = period;
        tasks.add(this);
    }

    /**
     * Cancelling an unscheduled task does nothing here; Bukkit throws IllegalStateException.
     */
    public void cancel() { tasks.remove(this); }

    public static void tick() {
        for (BukkitRunnable task : new ArrayList<>(tasks))
            if (tasks.contains(task) && task.wait-- <= 0) {
                task.wait = task.period - 1;
                task.run();
            }
    }
}
