package com.brarotro.workflow.engine;

import com.brarotro.workflow.remote.ActivityItemPK;

import javax.ejb.EJBLocalObject;

/**
 * Hands an activity item to the engine once the caller's transaction commits.
 */
public interface WorkflowMessageSender extends EJBLocalObject {

	/**
	 * Enqueued only after the caller's transaction commits, and dropped on rollback.
	 */
	void send(ActivityItemPK pk);
}
