package com.brarotro.workflow.engine;

import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.WorkflowClassTool;
import com.brarotro.workflow.store.SessionBeanSupport;

import java.util.Map;

/**
 * Runs a class tool, found as named or behind a package of WorkflowPackageList.
 */
public class ClassToolRunnerBean extends SessionBeanSupport {

	public Boolean runTool(String toolClass, ActivityItemLocal ai, Map params) throws Exception {
		// The tool class needs a public no-argument constructor. A name found in no package throws
		// the first ClassNotFoundException.
		WorkflowClassTool tool = (WorkflowClassTool) WorkflowEngine.newInstance(toolClass);
		try {
			return tool.runTool(ai, params);
		} catch (RuntimeException e) {
			// handed back as an application exception, so the item can still be put in ERROR
			throw new Exception(e);
		}
	}
}
