package com.brarotro.workflow.remote;

import javax.ejb.EJBHome;

/**
 * Remote home for activity state counters.
 */
public interface ActivityStateHome extends EJBHome {

	/**
	 * Find all activity states.
	 * @return Collection of all ActivityState entries
	 */
	public java.util.Collection findAll() 
	throws java.rmi.RemoteException, javax.ejb.FinderException;
	/**
	 * findByWorkflowProcessId
	 * @param idialog string identifier of dialog process
	 * @return Collection of ActivityId that match that process id.
	 */
	public java.util.Collection findByWorkflowProcessId(String idialog)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	/**
	 * Find the list of items based on the id of the workflow process and activity
	 * @param workflowProcessId identifier of process
	 * @param activityId of the activity
	 * @return Collection of the ActivityState that match the process id and activity id.
	 */
	public java.util.Collection findByWorkflowProcessIdAndActivityId(String workflowProcessId, String activityId)
	throws javax.ejb.FinderException, java.rmi.RemoteException; 
		
	/**
	 * Find an activity state by id
	 */
	public ActivityState findByPrimaryKey(ActivityStatePK pk) 
		throws javax.ejb.FinderException, java.rmi.RemoteException;
	
	/**
	 * Returns the status as a Map; its key and value types are not fixed by this signature.
	 */
	public java.util.Map getCurrentStatus() 
		throws java.rmi.RemoteException, WorkflowException;
}
