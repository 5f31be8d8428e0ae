package com.brarotro.workflow;

import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.WorkflowClassTool;

import java.util.Map;

/**
 * Class tool of the Jobs process: answers its "result" param, or throws when it is "throw".
 */
public class TestTool implements WorkflowClassTool {

	public Boolean runTool(ActivityItemLocal ai, Map paramsMap) {
		// Checked first because Boolean.valueOf gives false for "throw", null or any text other
		// than "true".
		if ("throw".equals(paramsMap.get("result"))) {
			throw new IllegalStateException("tool failed on " + ai.getPrimaryKey());
		}
		return Boolean.valueOf((String) paramsMap.get("result"));
	}
}
