package com.brarotro.workflow.parser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The activities of a process, by id.
 */
public class Activities {

	private final Map values = new LinkedHashMap();

	Activities(Element process) {
		// getElementsByTagName searches all descendants, not only direct children.
		NodeList list = process.getElementsByTagName("activity");
		for (int i = 0; i < list.getLength(); i++) {
			Activity activity = new Activity((Element) list.item(i));
			// A repeated id keeps the later activity, at the position of the first.
			values.put(activity.getId(), activity);
		}
	}

	/**
	 * Null when the process has no activity of that id.
	 */
	public Activity getValue(String id) {
		return (Activity) values.get(id);
	}

	public Map getValues() {
		return values;
	}
}
