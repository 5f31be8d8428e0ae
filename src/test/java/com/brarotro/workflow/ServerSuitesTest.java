package com.brarotro.workflow;

import com.brarotro.workflow.remote.WorkflowServerTests;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Runs the project's in-container suites against the server started in this JVM: first
 * WorkflowServerTests' own tests, whose setUp loads src/test/workflow.xml and restarts the
 * engine, then WorkflowServerTests.suite() (WorkflowTester and FactoryTest) on those same
 * definitions.
 */
public class ServerSuitesTest extends TestCase {

	public static Test suite() {
		// Order matters: WorkflowServerTests' own tests load the definitions that the tests from
		// suite() then rely on.
		TestSuite suite = new TestSuite();
		suite.addTestSuite(WorkflowServerTests.class);
		suite.addTest(WorkflowServerTests.suite());
		return suite;
	}
}
