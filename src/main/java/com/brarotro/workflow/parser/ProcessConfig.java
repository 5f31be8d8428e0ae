package com.brarotro.workflow.parser;

import org.w3c.dom.Element;

/**
 * Settings of a process: its report variables and the class name of its auditor.
 */
public class ProcessConfig {

	private final String[] reportVariables;

	private final String auditor;

	ProcessConfig(Element element) {
		// Read from the process element's own attributes.
		reportVariables = list(element.getAttribute("reportVariables"));
		auditor = element.getAttribute("auditor");
	}

	/**
	 * The names of a comma separated attribute, or null when it is empty.
	 */
	static String[] list(String value) {
		// E.g. " a , b " gives ["a", "b"].
		if (value.trim().length() == 0) {
			return null;
		}
		// "a,,b" keeps an empty middle name, while trailing empty names are dropped by split.
		String[] names = value.split(",");
		for (int i = 0; i < names.length; i++) {
			names[i] = names[i].trim();
		}
		return names;
	}

	public String[] getReportVariables() {
		return reportVariables;
	}

	/**
	 * Empty when the process has no auditor.
	 */
	public String getAuditor() {
		return auditor;
	}
}
