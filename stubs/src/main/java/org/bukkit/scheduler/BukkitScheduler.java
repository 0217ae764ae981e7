// Stand-in for Bukkit's scheduler: repeating tasks, run as the stand-in server's clock moves on.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static class Task {
		long next;
		final long period;
		final Runnable run;

		Task(long next, long period, Runnable run) {
			this.next = next;
			this.period = period;
			this.run = run;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(tick + delay, Math.max(period, 1), task));
	}

	//moves the clock on, running every task each time it is due
	public void advance(long ticks) {
		for (long end = tick + ticks; tick < end;) {
			tick++;
			for (Task task : tasks) {
				if (task.next <= tick) {
					task.next = tick + task.period;
					task.run.run();
				}
			}
		}
	}
}
