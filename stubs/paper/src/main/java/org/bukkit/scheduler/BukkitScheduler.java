// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitScheduler: a task given to runTaskLater
// runs on the server tick that many ticks later (at least one).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(long due, Runnable task) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    public void runTaskLater(Plugin plugin, Runnable task, long delay) { tasks.add(new Task(now + Math.max(1, delay), task)); }

    /** Host side: one server tick. */
    public void tick() {
        now++;
        List<Task> due = tasks.stream().filter(t -> t.due() <= now).toList();
        tasks.removeAll(due);
        due.forEach(t -> t.task().run());
    }
}
