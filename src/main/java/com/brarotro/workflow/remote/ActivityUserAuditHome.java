package com.brarotro.workflow.remote;

import javax.ejb.EJBHome;

/**
 * Remote home for per-user activity audit rows; the finders return collections, which may be
 * empty.
 */
public interface ActivityUserAuditHome extends EJBHome {
	/**
	 * findByUserId
	 * @param id id of user to select
	 * @return Collection of ActivityUserAudit rows matching user id parameter
	 */
	public java.util.Collection findByUser(String id)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	/**
	 * findByWorkflowProcessId
	 * @param idialog string identifier of dialog process
	 * @return Collection of ActivityUserAudit that match that process id.
	 */
	public java.util.Collection findByWorkflowProcessId(String idialog)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	
	/**
	 * Find the list of items based on the id of the workflow process and activity
	 * @param workflowProcessId identifier of process
	 * @param activityId of the activity
	 * @return Collection of the ActivityUserAudit that match the process id and activity id.
	 */
	public java.util.Collection findByWorkflowProcessIdAndActivityId(String workflowProcessId, String activityId)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	
	/**
	 * Find the ActivityUserAudit entries that match the parameters
	 * @param workflowProcessId identifier of the process
	 * @param activityId activity identifier of activity
	 * @param user lock user id
	 * @return Collection of ActivityUserAudit matching above parameters
	 */
	public java.util.Collection findByWorkflowProcessIdAndActivityIdAndUser(String workflowProcessId, String activityId, String user)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	
	/**
	 * Find the ActivityUserAudit entries of a user in a workflow process
	 * @param workflowProcessId identifier of the process
	 * @param user lock user id
	 */
	public java.util.Collection findByWorkflowProcessIdAndUser(String workflowProcessId, String user)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	
	/**
	 * Throws FinderException if no row has the given key.
	 */
	public ActivityUserAudit findByPrimaryKey(ActivityUserAuditPK pk) 
		throws javax.ejb.FinderException, java.rmi.RemoteException;
}
