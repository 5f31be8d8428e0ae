package com.brarotro.tools.cache;

/**
 * Stand-in for the tools library's cache settings: high performance mode is on when the system
 * property cache.highperformance is "true".
 */
public final class Cache {

	private Cache() {
	}

	public static boolean isHighPerformanceEnabled() {
		return Boolean.getBoolean("cache.highperformance");
	}
}
