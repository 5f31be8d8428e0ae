/*
 * Holds one public, mutable static list that is empty at class load.
 */
package com.brarotro.workflow.remote;

public final class WorkflowPackageList {
	public static java.util.ArrayList packages = new java.util.ArrayList();
	
}
