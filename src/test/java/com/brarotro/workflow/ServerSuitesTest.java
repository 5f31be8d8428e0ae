package com.brarotro.workflow;

import com.brarotro.workflow.remote.WorkflowServerTests;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Runs the project's in-container suites against the server started in this JVM: first
 * WorkflowTester and FactoryTest on the shipped definitions, then WorkflowServerTests' own tests,
 * whose setUp loads the "Test" process and restarts the engine.
 */
public class ServerSuitesTest extends TestCase {

	public static Test suite() {
		TestSuite suite = new TestSuite();
		suite.addTest(new TestSetup(WorkflowServerTests.suite()) {
			protected void setUp() throws Exception {
				TestServer.load(null);
			}
		});
		suite.addTestSuite(WorkflowServerTests.class);
		return suite;
	}
}
