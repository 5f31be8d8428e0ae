/*
 * Parses src/test/jobs.xml, read relative to the working directory, straight into
 * WorkflowProcesses without starting the engine. It checks the process, its activities and the
 * report variables they yield.
 */
package com.brarotro.workflow.parser;

import com.brarotro.workflow.remote.ReportHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import junit.framework.TestCase;

public class ParserTest extends TestCase {

	private static WorkflowProcesses jobs() throws Exception {
		return new WorkflowProcesses(new String(Files.readAllBytes(Paths.get("src/test/jobs.xml")), "UTF-8"));
	}

	public void testParsesProcessesAndActivities() throws Exception {
		WorkflowProcesses processes = jobs();
		assertTrue(processes.isReportEnabled());
		assertEquals(1, processes.getAll().size());
		WorkflowProcess process = processes.getProcess("Jobs");
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(process.getConfig().getReportVariables()));
		assertEquals("com.brarotro.workflow.TestAuditor", process.getConfig().getAuditor());
		assertEquals(6, process.getActivities().getValues().size());

		Activity waiting = process.getActivities().getValue("Waiting");
		assertTrue(waiting.isManual() && waiting.isQueue() && waiting.isReportEnabled());
		assertEquals("Done", waiting.getNext());
		assertEquals("", waiting.getTool());

		Activity check = process.getActivities().getValue("Check");
		assertFalse(check.isManual() || check.isQueue() || check.isReportEnabled());
		assertEquals("TestTool", check.getTool());
		assertEquals("true", check.getParams().get("result"));

		Activity done = process.getActivities().getValue("Done");
		assertEquals("", done.getNext());
		assertEquals(Arrays.asList("d"), Arrays.asList(done.getExtraReportVariables()));
		assertNull(process.getActivities().getValue("Nowhere"));
		assertNull(processes.getProcess("Nothing"));
		// A process given with no child elements has null report variables, not an empty array.
		assertNull(new WorkflowProcesses("<workflow><process id='P'/></workflow>").getProcess("P").getConfig()
				.getReportVariables());
	}

	public void testAllVariablesAreTheProcessOnesAndThoseOfReportedActivitiesOnce() throws Exception {
		// Sorting makes the check independent of order. The expected a, b and c each appear once,
		// and Done's extra variable d is not among them.
		String[] vars = ReportHelper.getAllVariables(jobs());
		Arrays.sort(vars);
		assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(vars));
	}
}
