/*
 * Keeps one EventStats per module name, created on first request, each counting how often every
 * event name was reported and logging the new count.
 */
package unnamed;

import java.util.HashMap;

/**
 * Counts events by name, one counter set per module.
 */
public class EventStats {
	private static final HashMap<String, EventStats> instances = new HashMap<String, EventStats>();
	private final HashMap<String, Integer> counts = new HashMap<String, Integer>();

	public static synchronized EventStats getInstance(String module) {
		EventStats stats = instances.get(module);
		if (stats == null) {
			stats = new EventStats();
			instances.put(module, stats);
		}
		return stats;
	}

	public synchronized void onEvent(String name) {
		Integer count = counts.get(name);
		// A name seen for the first time starts at 1.
		counts.put(name, count == null ? 1 : count + 1);
		AppLog.debug("event " + name + "=" + counts.get(name));
	}
}
