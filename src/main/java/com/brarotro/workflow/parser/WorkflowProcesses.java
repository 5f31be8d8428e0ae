package com.brarotro.workflow.parser;

import java.io.StringReader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The processes of one workflow.xml definition, by id; report on the root element switches the
 * event reports on.
 */
public class WorkflowProcesses {

	private final Map processes = new LinkedHashMap();

	private final boolean reportEnabled;

	public WorkflowProcesses(String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		// Only the exact text "true" switches reports on.
		reportEnabled = "true".equals(root.getAttribute("report"));
		NodeList list = root.getElementsByTagName("process");
		for (int i = 0; i < list.getLength(); i++) {
			WorkflowProcess process = new WorkflowProcess((Element) list.item(i));
			// A repeated process id keeps the later process.
			processes.put(process.getId(), process);
		}
	}

	public Collection getAll() {
		// A live view of the map, not a copy.
		return processes.values();
	}

	/**
	 * Null when no process has that id.
	 */
	public WorkflowProcess getProcess(String id) {
		return (WorkflowProcess) processes.get(id);
	}

	public boolean isReportEnabled() {
		return reportEnabled;
	}
}
