package com.brarotro.workflow.remote;

/**
 * A mechanism to allow applications to notify users about workflow events
 */
public interface WorkflowNotifier
{
	/**
	 * @throws AuditRollbackException
	 */
	public void notify(String target, String message, int priority) throws AuditRollbackException;
}
