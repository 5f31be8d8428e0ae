/*
 * Checks that an item at Waiting gets a queue row in WF_QMEMBERS and report rows in
 * WF_RAW_STATISTICS. It also checks that an unwritable event or an auditor refusal undoes the
 * whole creation. The number passed to createWorkitemLocal is the instance id that finds the rows:
 * the PIID of queue and statistics rows and the RMTID of the workitem.
 */
package com.brarotro.workflow.engine;

import com.brarotro.workflow.TestAuditor;
import com.brarotro.workflow.TestServer;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.ReportHelper;
import com.brarotro.workflow.remote.WorkflowClientLocal;
import com.brarotro.workflow.remote.WorkflowException;

import java.util.HashMap;

import junit.framework.TestCase;

/**
 * The queue members and report events of the Jobs process's Waiting activity, and the rollback of
 * a change whose event or audit fails.
 */
public class QueueReportTest extends TestCase {

	private WorkflowClientLocal client;

	protected void setUp() throws Exception {
		TestServer.loadJobs();
		client = IpiWorkflowFactoryUtil.getFactory().getWorkflowClientLocalHome().create();
	}

	public void testQueueRowAndReportEventsFollowTheItem() throws Exception {
		Integer wid = client.createWorkitemLocal("Jobs", "Waiting", new HashMap(), "ann", new Integer(601), 5)
				.getWorkitemId();
		assertEquals(1, TestServer.count("WF_QMEMBERS", "PIID=? AND WORKITEMID=? AND ACTIVITYID=?", new Integer(601),
				wid, "Waiting"));
		// Event 0 is written on arrival, and the variable columns hold what LOOKUP gives, the name
		// followed by the instance id, so a with 601 is a601.
		assertEquals(1, TestServer.count("WF_RAW_STATISTICS",
				"PIID=? AND EVENT=? AND WFPID=? AND ACTIVITYID=? AND A=? AND C=?", new Integer(601), new Integer(0),
				"Jobs", "Waiting", "a601", "c601"));

		// Removal deletes the queue row and writes event 1, whose B column holds b601.
		client.RemoveFromWorkflow(wid);
		assertEquals(0, TestServer.count("WF_QMEMBERS", "PIID=?", new Integer(601)));
		assertEquals(1, TestServer.count("WF_RAW_STATISTICS", "PIID=? AND EVENT=? AND B=?", new Integer(601),
				new Integer(1), "b601"));
	}

	public void testUnwritableEventRollsTheChangeBack() throws Exception {
		// With no lookup the event cannot be written; finally puts the lookup back for the other
		// tests.
		ReportHelper.setVariableLookup(null);
		try {
			client.createWorkitemLocal("Jobs", "Waiting", new HashMap(), null, new Integer(602), 5);
			fail("the event cannot be written");
		} catch (WorkflowException e) {
			assertNothingLeftOf(602);
		} finally {
			ReportHelper.setVariableLookup(TestServer.LOOKUP);
		}
	}

	public void testAuditorRefusalRollsTheChangeBack() throws Exception {
		TestAuditor.refuse = true;
		try {
			client.createWorkitemLocal("Jobs", "Waiting", new HashMap(), null, new Integer(603), 5);
			fail("the auditor refuses");
		} catch (WorkflowException e) {
			assertNothingLeftOf(603);
		} finally {
			TestAuditor.refuse = false;
		}
	}

	/**
	 * All three tables must have nothing for the instance, which shows the workitem, queue row and
	 * event were rolled back together.
	 */
	private static void assertNothingLeftOf(int piid) throws Exception {
		assertEquals(0, TestServer.count("WF_WORKITEM", "RMTID=?", new Integer(piid)));
		assertEquals(0, TestServer.count("WF_QMEMBERS", "PIID=?", new Integer(piid)));
		assertEquals(0, TestServer.count("WF_RAW_STATISTICS", "PIID=?", new Integer(piid)));
	}
}
