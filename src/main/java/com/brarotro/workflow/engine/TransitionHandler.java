package com.brarotro.workflow.engine;

import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.AuditRollbackException;
import com.brarotro.workflow.remote.WorkflowException;

import javax.ejb.EJBLocalObject;

/**
 * Moves activity items into, out of and between activities.
 */
public interface TransitionHandler extends EJBLocalObject {

	/**
	 * Creates the item in the activity, READY when it is automatic, READY_MANUAL when manual; the
	 * arrival transition is the activity it came from, "" at creation.
	 */
	ActivityItemLocal arrive(String processId, String activityId, int workitemId, String fromActivityId,
			int priority, String userId) throws WorkflowException, AuditRollbackException;

	/**
	 * Takes the item out of its activity and removes it.
	 */
	void leave(ActivityItemLocal ai) throws AuditRollbackException;

	/**
	 * Leaves the activity, then arrives at the next one; with none, the workitem leaves the
	 * workflow once it has no other activity item.
	 */
	void moveOn(ActivityItemLocal ai, String userId) throws WorkflowException, AuditRollbackException;
}
