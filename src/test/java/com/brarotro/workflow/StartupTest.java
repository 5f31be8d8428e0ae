/*
 * Tests the program's start. main, run on a daemon thread, starts the engine and must keep running
 * until interrupted. With the halted property set, startupInternal leaves the engine stopped, so a
 * new Check workitem stays READY. A later normal start then carries that item on to Waiting.
 */
package com.brarotro.workflow;

import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.LocalIpiWorkflowFactory;
import com.brarotro.workflow.remote.WorkflowStates;
import com.brarotro.workflow.startup.WorkflowStartupMain;

import java.util.HashMap;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * The program's start: main, and a start with the halted property set.
 */
public class StartupTest extends TestCase {

	public void testMainStartsTheEngineAndKeepsRunning() throws Exception {
		TestServer.loadJobs();
		WorkflowEngine.reset();
		Thread main = new Thread() {
			public void run() {
				try {
					WorkflowStartupMain.main(new String[0]);
				} catch (InterruptedException e) {
					// stopped
				}
			}
		};
		main.setDaemon(true);
		main.start();
		TestServer.await("the engine", new Callable() {
			public Object call() {
				return Boolean.valueOf(WorkflowEngine.isRunning());
			}
		});
		// Half a second after the engine runs, main must still be alive; the interrupt ends it
		// through the caught InterruptedException.
		Thread.sleep(500);
		assertTrue(main.isAlive());
		main.interrupt();
	}

	public void testHaltedStartComesUpResetAndProcessesNothing() throws Exception {
		TestServer.loadJobs();
		final LocalIpiWorkflowFactory factory = IpiWorkflowFactoryUtil.getFactory();
		// The property is cleared in finally, so later starts are not halted even when an
		// assertion here fails.
		System.setProperty("scrittura.workflow.halted", "true");
		final Integer wid;
		try {
			WorkflowStartupMain.startupInternal(true, true);
			assertFalse(WorkflowEngine.isRunning());
			wid = factory.getWorkflowClientLocalHome().create()
					.createWorkitemLocal("Jobs", "Check", new HashMap(), null, null, 5).getWorkitemId();
			// The pause would let a running engine act; finding the single item still READY shows
			// that nothing was processed.
			Thread.sleep(1500);
			assertEquals(1, factory.getActivityItemLocalHome().findItemInState(wid.intValue(), WorkflowStates.READY)
					.size());
		} finally {
			System.clearProperty("scrittura.workflow.halted");
		}
		WorkflowStartupMain.startupInternal(true);
		assertTrue(WorkflowEngine.isRunning());
		TestServer.await("the requeued item", new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(factory.getActivityItemLocalHome().findItemInActivity("Jobs", "Waiting",
						wid.intValue()).size() == 1);
			}
		});
	}
}
