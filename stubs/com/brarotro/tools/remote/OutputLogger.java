package com.brarotro.tools.remote;

/**
 * Stand-in for the tools library's console logger: prints each line to standard output.
 */
public final class OutputLogger {

	private OutputLogger() {
	}

	public static void println(String line) {
		System.out.println(line);
	}
}
