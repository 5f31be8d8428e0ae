/*
 * Declares the local EJB view of the workflow client, which callers inside the container use to
 * create workitems, move activity items through processing, look up items by process and activity,
 * remove workitems and read statistics. The tests call initiateProcessing before
 * completeProcessing on the same item, with cancelProcessing as the other way out. The list
 * lookups return untyped lists and take process and activity names as plain strings.
 */
package com.brarotro.workflow.remote;

public interface WorkflowClientLocal extends javax.ejb.EJBLocalObject {

	public void cancelProcessing(com.brarotro.workflow.remote.ActivityItemLocal activityItem)
		throws com.brarotro.workflow.remote.WorkflowException;
	public void completeProcessing(com.brarotro.workflow.remote.ActivityItemLocal activityItem)
		throws com.brarotro.workflow.remote.WorkflowException, com.brarotro.workflow.remote.AuditRollbackException;
	public com.brarotro.workflow.remote.WorkitemLocal  createWorkitemLocal(String processName, String activityId, java.util.Map props,
			String userId, Integer parentId, int priority)
			throws com.brarotro.workflow.remote.WorkflowException;
	public java.util.List getErrorListForActivityLocal(String proc, String activ)
		throws com.brarotro.workflow.remote.WorkflowException;
	public java.util.List getOutboundListForActivityLocal(String proc, String activ)
		throws com.brarotro.workflow.remote.WorkflowException;
    public java.util.List getInboundListForActivityLocal(String proc, String activ)
            throws com.brarotro.workflow.remote.WorkflowException;
	public java.util.List getErrorListForProcessLocal(String proc)
		throws com.brarotro.workflow.remote.WorkflowException;
	public java.util.List getWorkListForActivityLocal(String proc, String activ)
		throws com.brarotro.workflow.remote.WorkflowException;
	public void initiateProcessing(com.brarotro.workflow.remote.ActivityItemLocal activityItem)
		throws com.brarotro.workflow.remote.WorkflowException;
	/**
	 * There are two lookups: this one takes the key's string form, and the one below takes an
	 * ActivityItemPK object; the tests call both on the same item.
	 */
	public com.brarotro.workflow.remote.ActivityItemLocal getActivityItemLocal(String primaryKey)
		throws com.brarotro.workflow.remote.WorkflowException;
	public com.brarotro.workflow.remote.ActivityItemLocal getActivityItemLocal(com.brarotro.workflow.remote.ActivityItemPK primaryKey)
		throws com.brarotro.workflow.remote.WorkflowException;

	/**
	 * Removal likewise accepts either a workitem reference or its Integer id, and both forms may
	 * raise AuditRollbackException.
	 */
	public void RemoveFromWorkflow(WorkitemLocal wiRef) 
		throws com.brarotro.workflow.remote.WorkflowException,com.brarotro.workflow.remote.AuditRollbackException;
	public void RemoveFromWorkflow(Integer workitemId) 
		throws com.brarotro.workflow.remote.WorkflowException,com.brarotro.workflow.remote.AuditRollbackException;
	public boolean WorkitemExists(Integer workitemId) throws com.brarotro.workflow.remote.WorkflowException;


	/**
	 * The statistics members declare no WorkflowException.
	 */
	public String getStats(boolean reset);
	public void setStatEnabled(boolean enable);
	public boolean isStatEnabled();
}
