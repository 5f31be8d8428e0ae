/*
 * Tool run against a local activity item with a parameter map, returning a Boolean.
 */
package com.brarotro.workflow.remote;

import java.util.Map;

public interface WorkflowClassTool {
	public Boolean runTool(ActivityItemLocal ai, Map paramsMap) throws AuditRollbackException ;
}
