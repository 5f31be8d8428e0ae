package com.brarotro.workflow;

import com.brarotro.tools.remote.ConfigFileTool;
import com.brarotro.tools.remote.IpiToolsFactoryUtil;
import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.startup.WorkflowStartup;
import com.brarotro.workflow.startup.WorkflowStartupMain;

/**
 * Starts the server in this JVM as the program does, on the definitions a test needs.
 */
public final class TestServer {

	private TestServer() {
	}

	/**
	 * Starts, or restarts, the engine on the definitions of that checkout file, or on the shipped
	 * workflow.xml when it is null.
	 */
	public static void load(String definitions) throws Exception {
		if (definitions == null) {
			IpiToolsFactoryUtil.getFactory().getConfigFileHome().remove("workflow.xml");
		} else {
			new ConfigFileTool().setConfigFileFromDiskFile("workflow.xml", definitions);
		}
		if (!WorkflowEngine.isRunning()) {
			WorkflowStartupMain.startupInternal(true, true);
		} else {
			WorkflowStartup st = IpiWorkflowFactoryUtil.getFactory().getWorkflowStartupHome().create();
			st.shutdown();
			st.startup(true);
		}
	}
}
