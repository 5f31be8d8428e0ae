/*
 * Drives the workflow startup bean. startupInternal gets the local home from the factory, creates
 * a bean and, while holding the WorkflowEngine class lock, calls startup with bStart. Only when
 * init is set and the scrittura.workflow.halted property equals "true" does it then reset the
 * engine. Exceptions are logged and printed, not rethrown, so callers never see a failure.
 */
package com.brarotro.workflow.startup;

import com.brarotro.tools.remote.OutputLogger;
import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;

import org.apache.log4j.Category;

public final class WorkflowStartupMain {

	private WorkflowStartupMain() {
	}

	/**
	 * Utility field used by log4j Category.
	 */
	private static Category log = Category
			.getInstance(WorkflowStartupMain.class);

	/**
	 * Starts the workflow server and keeps it running until the process is stopped.
	 */
	public static void main(String[] args) throws InterruptedException {
		WorkflowStartupMain.startupInternal(true, true);
		// A thread joining itself never returns, so main blocks here and the process stays alive
		// until stopped.
		Thread.currentThread().join();
	}

	public static void startupInternal(final boolean bStart) {
		// With init false, the halted-workflow reset is always skipped.
		WorkflowStartupMain.startupInternal(bStart, false);
	}

	public static void startupInternal(final boolean bStart, boolean init) {
		try {
			OutputLogger.println("Startup Workflow, via Bean (bStart=" + bStart
					+ ")");

			WorkflowStartupHome home = IpiWorkflowFactoryUtil
					.getFactory().getWorkflowStartupHome();

			log.debug("Got Startup Bean");

			{
				WorkflowStartup st = home.create();

				synchronized (WorkflowEngine.class) {
					if (bStart) {
						st.startup(true);
					} else {
						st.startup(false);
					}
					// if halted reset the workflow
					if (init
							&& "true"
									.equals(System
											.getProperty("scrittura.workflow.halted"))) {
						WorkflowEngine.reset();
					}
				}
			}

		} catch (Exception e) {
			log.error("Exception in startup: " + e.getMessage(), e);

			OutputLogger.println("Exception in startup: " + e.getMessage());
			e.printStackTrace();
		}
	}

}
