package com.brarotro.tools.perf;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the tools library's performance monitor. While enabled, it adds up the count, the
 * total and the longest time in milliseconds of each category and name, and hands them out as text.
 */
public final class Monitor {

	private static volatile boolean enabled = false;

	/**
	 * "category name" -> {count, total, longest}
	 */
	private static final Map figures = new TreeMap();

	private Monitor() {
	}

	public static MonitorStop start(String name, String category) {
		return new MonitorStop(category + " " + name);
	}

	public static final class MonitorStop {
		private final String key;
		private final long began = System.currentTimeMillis();

		private MonitorStop(String key) {
			this.key = key;
		}

		public void stop() {
			if (enabled) {
				add(key, System.currentTimeMillis() - began);
			}
		}
	}

	private static synchronized void add(String key, long millis) {
		long[] f = (long[]) figures.get(key);
		if (f == null) {
			f = new long[3];
			figures.put(key, f);
		}
		f[0]++;
		f[1] += millis;
		f[2] = Math.max(f[2], millis);
	}

	/**
	 * One line a category and name: count, total and longest time; clear empties the figures.
	 */
	public static synchronized String getStats(boolean clear) {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = figures.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			long[] f = (long[]) e.getValue();
			sb.append(e.getKey()).append(" count=").append(f[0]).append(" total=").append(f[1])
					.append("ms max=").append(f[2]).append("ms\n");
		}
		if (clear) {
			figures.clear();
		}
		return sb.toString();
	}

	public static void reset() {
		getStats(true);
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
