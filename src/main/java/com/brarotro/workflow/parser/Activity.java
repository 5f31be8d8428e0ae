package com.brarotro.workflow.parser;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One activity: manual or automatic, a queue or not, reported or not, the class tool that an
 * automatic one runs with its params, and the next activity (empty when an item completed here
 * leaves the workflow).
 */
public class Activity {

	private final String id;

	private final boolean manual;

	private final boolean queue;

	private final boolean reportEnabled;

	private final String[] extraReportVariables;

	private final String tool;

	private final Map params = new HashMap();

	private final String next;

	Activity(Element element) {
		id = element.getAttribute("id");
		// Only the exact text "true" sets a flag. A missing attribute reads as an empty string, so
		// the flag is false.
		manual = "true".equals(element.getAttribute("manual"));
		queue = "true".equals(element.getAttribute("queue"));
		reportEnabled = "true".equals(element.getAttribute("report"));
		extraReportVariables = ProcessConfig.list(element.getAttribute("reportVariables"));
		tool = element.getAttribute("tool");
		// Empty when absent, so an item completed here leaves the workflow.
		next = element.getAttribute("next");
		// Param elements nested at any depth count. A repeated name keeps the last value.
		NodeList list = element.getElementsByTagName("param");
		for (int i = 0; i < list.getLength(); i++) {
			Element param = (Element) list.item(i);
			params.put(param.getAttribute("name"), param.getAttribute("value"));
		}
	}

	public String getId() {
		return id;
	}

	public boolean isManual() {
		return manual;
	}

	public boolean isQueue() {
		return queue;
	}

	public boolean isReportEnabled() {
		return reportEnabled;
	}

	public String[] getExtraReportVariables() {
		return extraReportVariables;
	}

	/**
	 * Empty when the activity runs no tool.
	 */
	public String getTool() {
		return tool;
	}

	public Map getParams() {
		return params;
	}

	public String getNext() {
		return next;
	}
}
