package com.brarotro.tools.remote;

/**
 * Stand-in for the tools library's factory: its config file home is the in-memory
 * ConfigFileTool.
 */
public final class IpiToolsFactoryUtil {

	private IpiToolsFactoryUtil() {
	}

	public static IpiToolsFactoryUtil getFactory() {
		return new IpiToolsFactoryUtil();
	}

	public ConfigFileTool getConfigFileHome() {
		return new ConfigFileTool();
	}
}
