package com.brarotro.workflow.engine;

import com.brarotro.workflow.parser.Activity;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.ActivityItemPK;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.LocalIpiWorkflowFactory;
import com.brarotro.workflow.remote.WorkflowStates;
import com.brarotro.workflow.store.SessionBeanSupport;

import javax.ejb.ObjectNotFoundException;

import org.apache.log4j.Category;

/**
 * Processes an item that the engine took from its queue: an item still READY in an automatic
 * activity runs the activity's class tool; TRUE moves it on, FALSE or an exception puts it in
 * ERROR.
 */
public class ActivityProcessorBean extends SessionBeanSupport {

	private static Category log = Category.getInstance(ActivityProcessorBean.class);

	public void process(ActivityItemPK pk) throws Exception {
		LocalIpiWorkflowFactory factory = IpiWorkflowFactoryUtil.getFactory();
		ActivityItemLocal ai;
		try {
			ai = factory.getActivityItemLocalHome().findByPrimaryKey(pk);
		} catch (ObjectNotFoundException e) {
			return; // it has left its activity meanwhile
		}
		Activity activity = WorkflowEngine.getInstance().getActivity(pk.getWorkflowProcessId(), pk.getActivityId());
		// Only automatic items still READY run. Anything else, including an undefined activity, is
		// left as it stands.
		if (activity == null || activity.isManual() || !WorkflowStates.READY.equals(ai.getState())) {
			return;
		}
		Boolean result = Boolean.TRUE;
		// An activity with an empty tool moves straight on, as if its tool had returned TRUE.
		if (activity.getTool().length() > 0) {
			try {
				result = factory.getClassToolRunnerHome().create().runTool(activity.getTool(), ai, activity.getParams());
			} catch (Exception e) {
				log.warn("Tool " + activity.getTool() + " failed on " + pk, e);
				result = Boolean.FALSE;
			}
		}
		// Only TRUE moves on, so a null result is treated like FALSE.
		if (Boolean.TRUE.equals(result)) {
			factory.getTransitionHandlerHome().create().moveOn(ai, null);
		} else {
			// The item keeps its priority in ERROR. changeState counts it over and tells the
			// auditor.
			ai.changeState(WorkflowStates.ERROR, ai.getData().priority);
		}
	}
}
