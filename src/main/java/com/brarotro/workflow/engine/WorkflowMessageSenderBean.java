package com.brarotro.workflow.engine;

import com.brarotro.workflow.remote.ActivityItemPK;
import com.brarotro.workflow.store.SessionBeanSupport;

/**
 * Puts an activity item on the engine's queue once the caller's transaction commits, so that the
 * engine never reads a row that is not yet committed.
 */
public class WorkflowMessageSenderBean extends SessionBeanSupport {

	public void send(final ActivityItemPK pk) {
		// Needs a caller transaction. After a rollback the item is never queued.
		WorkflowEngine.afterCommit(new Runnable() {
			public void run() {
				WorkflowEngine.getInstance().enqueue(pk);
			}
		});
	}
}
