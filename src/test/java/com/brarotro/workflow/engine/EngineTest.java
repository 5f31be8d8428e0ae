/*
 * Checks how the engine moves items through the Jobs process. An arrival at the automatic Check
 * activity is moved on to Waiting, and a tool answering false or throwing leaves the item in
 * ERROR. Manual moves go from Waiting to Done and then out of the workflow, and a state change
 * updates the counters, tells the auditor and lets the engine move the item. The tests wait for
 * the engine's background work with awaitItem rather than fixed sleeps.
 */
package com.brarotro.workflow.engine;

import com.brarotro.workflow.TestAuditor;
import com.brarotro.workflow.TestServer;
import com.brarotro.workflow.remote.ActivityItem;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.ActivityItemLocalHome;
import com.brarotro.workflow.remote.ActivityStateData;
import com.brarotro.workflow.remote.ActivityStatePK;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.LocalIpiWorkflowFactory;
import com.brarotro.workflow.remote.WorkflowStates;
import com.brarotro.workflow.remote.WorkflowStatus;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * Items moving through the Jobs process: class tools, manual activities, state changes.
 */
public class EngineTest extends TestCase {

	private LocalIpiWorkflowFactory factory;

	private ActivityItemLocalHome items;

	protected void setUp() throws Exception {
		TestServer.loadJobs();
		factory = IpiWorkflowFactoryUtil.getFactory();
		items = factory.getActivityItemLocalHome();
	}

	private int newWorkitem(int parent) throws Exception {
		return factory.getWorkitemLocalHome().create(new HashMap(), null, new Integer(parent)).getWorkitemId()
				.intValue();
	}

	/**
	 * The one item of the workitem in the activity, once the engine has put it there in that state.
	 */
	private ActivityItemLocal awaitItem(final String activityId, final int workitemId, final String state)
			throws Exception {
		// Polls until the workitem has exactly one item in the activity, in the given state. The
		// find is repeated afterwards to hand the item back, since the Callable only answers true
		// or false.
		TestServer.await(state + " item in " + activityId, new Callable() {
			public Object call() throws Exception {
				Collection found = items.findItemInActivity("Jobs", activityId, workitemId);
				return Boolean.valueOf(found.size() == 1
						&& state.equals(((ActivityItemLocal) found.iterator().next()).getState()));
			}
		});
		return (ActivityItemLocal) items.findItemInActivity("Jobs", activityId, workitemId).iterator().next();
	}

	public void testArrivalAtAutomaticActivityIsMovedOnByTheEngine() throws Exception {
		int wid = newWorkitem(501);
		TestAuditor.events.clear();
		// Stopping processing lets the test see the item as READY before the engine takes it;
		// start is in finally so the engine runs again for awaitItem and later tests.
		WorkflowStatus.stop();
		try {
			ActivityItemLocal ai = factory.getTransitionHandlerHome().create().arrive("Jobs", "Check", wid, "", 4,
					"ann");
			assertEquals(WorkflowStates.READY, ai.getState());
		} finally {
			WorkflowStatus.start();
		}
		ActivityItemLocal moved = awaitItem("Waiting", wid, WorkflowStates.READY_MANUAL);
		assertEquals("Check", moved.getArrivalTransitionId());
		assertEquals(4, moved.getData().priority);
		assertTrue(items.findItemInActivity("Jobs", "Check", wid).isEmpty());
		// The arrival is recorded with an empty from, hence the two spaces, and the user ann; the
		// engine's own move to Waiting comes from Check with a null user.
		assertTrue(TestAuditor.events.contains("arrive Jobs Check from  by ann"));
		assertTrue(TestAuditor.events.contains("arrive Jobs Waiting from Check by null"));
	}

	public void testToolAnsweringFalseOrThrowingPutsTheItemInError() throws Exception {
		int wid = newWorkitem(502);
		TransitionHandler handler = factory.getTransitionHandlerHome().create();
		// These activities rely on their params making TestTool either answer false, which is
		// anything Boolean.valueOf does not read as true, or throw on "throw"; both must end in
		// ERROR.
		handler.arrive("Jobs", "Refuse", wid, "", 5, null);
		handler.arrive("Jobs", "Throw", wid, "", 5, null);
		awaitItem("Refuse", wid, WorkflowStates.ERROR);
		awaitItem("Throw", wid, WorkflowStates.ERROR);
	}

	public void testManualMoveGoesToNextThenOutOfTheWorkflow() throws Exception {
		int wid = newWorkitem(503);
		factory.getTransitionHandlerHome().create().arrive("Jobs", "Waiting", wid, "", 5, null);
		ActivityItem waiting = factory.getActivityItemHome().findByPrimaryKey(
				awaitItem("Waiting", wid, WorkflowStates.READY_MANUAL).getData().getPk());
		// Waiting's next activity is Done, and Done has none, so Done's manual move removes both
		// the item and the workitem itself.
		waiting.processManualMove();
		ActivityItem done = factory.getActivityItemHome().findByPrimaryKey(
				awaitItem("Done", wid, WorkflowStates.READY_MANUAL).getData().getPk());
		assertEquals("Waiting", done.getArrivalTransitionId());
		done.processManualMove();
		assertTrue(items.findItem(wid).isEmpty());
		assertFalse(factory.getWorkflowClientLocalHome().create().WorkitemExists(new Integer(wid)));
	}

	public void testChangeStateCountsTellsTheAuditorAndRequeues() throws Exception {
		int wid = newWorkitem(504);
		// Created straight in ERROR so that changeState has a state to leave; the counts are read
		// first, so only the differences are checked.
		ActivityItemLocal ai = items.create("Check", "Jobs", wid, "", 5, WorkflowStates.ERROR);
		ActivityStatePK ready = new ActivityStatePK("Check", WorkflowStates.READY, "Jobs");
		ActivityStatePK error = new ActivityStatePK("Check", WorkflowStates.ERROR, "Jobs");
		int readyTotal = count(ready).getTotalCount();
		int errors = count(error).getCurrentCount();
		TestAuditor.events.clear();

		// Example: with READY's total at 10 and ERROR's current count at 3, the change gives 11
		// and 2. The engine then moves the item to Waiting with the new priority 2.
		ai.changeState(WorkflowStates.READY, 2);
		assertTrue(TestAuditor.events.contains("change Jobs ready"));
		assertEquals(readyTotal + 1, count(ready).getTotalCount());
		assertEquals(errors - 1, count(error).getCurrentCount());
		assertEquals(2, awaitItem("Waiting", wid, WorkflowStates.READY_MANUAL).getData().priority);
	}

	/**
	 * Gives a new, empty ActivityStateData when the engine has no entry for the state, so the
	 * callers can use the getters without a null check.
	 */
	private static ActivityStateData count(ActivityStatePK pk) {
		ActivityStateData d = (ActivityStateData) WorkflowEngine.getInstance().getCurrentStatus().get(pk);
		return d == null ? new ActivityStateData() : d;
	}
}
