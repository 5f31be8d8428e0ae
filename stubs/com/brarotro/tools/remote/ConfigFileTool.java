package com.brarotro.tools.remote;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the tools library's config file store. Stored files are kept in memory by name; a
 * name never stored is read from the classpath. A disk path is resolved against the folder named
 * by the system property configfile.base, by default the working folder.
 */
public class ConfigFileTool {

	private static final Map files = Collections.synchronizedMap(new HashMap());

	public void setConfigFileFromDiskFile(String name, String path) throws IOException {
		File file = new File(System.getProperty("configfile.base", "."), path);
		files.put(name, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	public String getConfigFile(String name) throws IOException {
		String text = (String) files.get(name);
		if (text != null) {
			return text;
		}
		InputStream in = ConfigFileTool.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new FileNotFoundException("No config file " + name);
		}
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/**
	 * Drops a stored file, so that its name reads from the classpath again.
	 */
	public void remove(String name) {
		files.remove(name);
	}
}
