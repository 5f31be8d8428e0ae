/*
 * Builds one process from its process element: the id attribute, the settings read from that same
 * element, and its activities.
 */
package com.brarotro.workflow.parser;

import org.w3c.dom.Element;

/**
 * One process of a definition: its settings and its activities.
 */
public class WorkflowProcess {

	private final String id;

	private final ProcessConfig config;

	private final Activities activities;

	WorkflowProcess(Element element) {
		id = element.getAttribute("id");
		config = new ProcessConfig(element);
		// getElementsByTagName finds activity elements at any depth below this element, not only
		// its direct children.
		activities = new Activities(element);
	}

	public String getId() {
		return id;
	}

	public ProcessConfig getConfig() {
		return config;
	}

	public Activities getActivities() {
		return activities;
	}
}
