/*
 * Each test fetches a factory and asserts that every home getter it calls returns non-null; a
 * lookup that throws surfaces as a test error rather than an assertion failure.
 */
package com.brarotro.workflow.store;

import com.brarotro.workflow.remote.IpiWorkflowFactory;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.LocalIpiWorkflowFactory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Checks, against a live container, that both factories hand out every home.
 */
public class FactoryTest extends TestCase {

	public FactoryTest(String name) {
		super(name);
	}

	/**
	 * Builds the suite from every public test method of this class, so adding a testX method is
	 * enough to have it run.
	 */
	public static Test suite() {
		return new TestSuite(FactoryTest.class);
	}

	public void testLocalFactory() throws Exception {
		LocalIpiWorkflowFactory f = IpiWorkflowFactoryUtil.getFactory();
		assertNotNull(f.getWorkflowClientHome());
		assertNotNull(f.getWorkflowClientLocalHome());
		assertNotNull(f.getActivityItemHome());
		assertNotNull(f.getActivityItemLocalHome());
		assertNotNull(f.getWorkitemHome());
		assertNotNull(f.getWorkitemLocalHome());
		assertNotNull(f.getActivityStateHome());
		assertNotNull(f.getActivityStateLocalHome());
		assertNotNull(f.getActivityUserAuditHome());
		assertNotNull(f.getActivityUserAuditLocalHome());
		assertNotNull(f.getTransitionHandlerHome());
		assertNotNull(f.getActivityProcessorHome());
		assertNotNull(f.getWorkflowStartupHome());
		assertNotNull(f.getWorkflowMessageSenderHome());
		assertNotNull(f.getClassToolRunnerHome());
	}

	/**
	 * Only the five remote homes are checked through the remote factory; the local and engine
	 * homes are covered by testLocalFactory.
	 */
	public void testRemoteFactory() throws Exception {
		IpiWorkflowFactory f = IpiWorkflowFactoryUtil.getRemoteFactory();
		assertNotNull(f.getWorkflowClientHome());
		assertNotNull(f.getActivityItemHome());
		assertNotNull(f.getWorkitemHome());
		assertNotNull(f.getActivityStateHome());
		assertNotNull(f.getActivityUserAuditHome());
	}
}
