package com.brarotro.workflow.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote view of one item queued in an activity; every call goes over RMI and may throw
 * RemoteException.
 */
public interface ActivityItem extends EJBObject {
	public String getActivityId() throws RemoteException;;

	/**
 * Get ID of Activity where the workitem arrived
 */
public java.lang.String getArrivalTransitionId()
	throws java.rmi.RemoteException;;

/**
 * Get the time of when this workitem arrived into this activity
 */
public java.util.Date getEnqueueTime()
	throws java.rmi.RemoteException;;

/**
 * get the time this item was locked
 */	
public java.util.Date getLockTime()
	throws java.rmi.RemoteException;;

/**
 * get the user that locked the item
*/
public java.lang.String getLockUser()
	throws java.rmi.RemoteException;;

/**
 * get the state of this item
 */	
public java.lang.String getState()
	throws java.rmi.RemoteException;;

/**
 * Get workflow identifier 
 */
public java.lang.String getWorkflowProcessId()
	throws java.rmi.RemoteException;;

/**
 * get the workitem
 */
public int getWorkitemId() throws java.rmi.RemoteException;
/**
 * Returns the workitem this entry refers to, and throws WorkflowException if it cannot be
 * obtained.
 */
public Workitem getWorkitem() throws com.brarotro.workflow.remote.WorkflowException , java.rmi.RemoteException;;

/**
 * Change the state of this workitem - may be called by doc management
 * when a reassignment is processed.
 * @param newState new state of activity as a string
 * @param priority new priority of this item for queue ordering
 */
public void changeState(String newState,int priority)
	throws com.brarotro.workflow.remote.AuditRollbackException, RemoteException;

/**
 * Lock this item, update the lock user field.
 */
public ActivityItemData lock() throws WorkflowException, java.rmi.RemoteException;

/**
 * Unlock this item, set lock user back to empty string.
 */
public ActivityItemData unlock() throws WorkflowException, java.rmi.RemoteException;
/**
 * Returns the item's fields as one serializable object, so a client makes a single remote call
 * instead of one per getter.
 */
public ActivityItemData getData() throws com.brarotro.workflow.remote.WorkflowException, java.rmi.RemoteException;
/**
 * May throw AuditRollbackException, which signals that the whole transaction must be rolled back.
 */
public void processManualMove() throws com.brarotro.workflow.remote.AuditRollbackException, java.lang.Exception, java.rmi.RemoteException;
}
