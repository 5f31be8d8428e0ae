package com.brarotro.workflow.remote;

import javax.ejb.EJBLocalObject;

/**
 * Local view of an activity item; it is called in-process, with no RemoteException.
 */
public interface ActivityItemLocal extends EJBLocalObject {
	
	public String getActivityId() ;;

	/**
 * Get ID of Activity where the workitem arrived
 */
public java.lang.String getArrivalTransitionId()
	;;

/**
 * Get the time of when this workitem arrived into this activity
 */
public java.util.Date getEnqueueTime()
	;;

/**
 * Retrieve the current state of the table data as a struct.  This is
 * suitable for jUnit tests to verify the contents of the table.
 */
public ActivityItemData getData();
	
/**
 * get the time this item was locked
 */	
public java.util.Date getLockTime()
	;;

/**
 * get the user that locked the item
*/
public java.lang.String getLockUser()
	;;

/**
 * get the state of this item
 */	
public java.lang.String getState()
	;;

/**
 * Sets the state field directly, unlike changeState, which also takes a priority.
 */
public void setItemState(String newState)
 ;

/**
 * Get workflow identifier 
 */
public java.lang.String getWorkflowProcessId()
	;;

/**
 * get the workitem
 */
public WorkitemLocal getWorkitemLocal()
	 throws WorkflowException;

/**
 * Returns the numeric workitem id without loading the workitem itself.
 */
public int getWorkitemId();


/**
 * Change the state of this workitem - may be called by doc management
 * when a reassignment is processed.
 * @param newState new state of activity as a string
 * @param priority new priority of this item for queue ordering
 */
public void changeState(String newState, int priority)
	throws AuditRollbackException;

/**
 * Lock this item, update the lock user field.
 */
public ActivityItemData lock() throws WorkflowException;

/**
 * Unlock this item, set lock user back to empty string.
 */
public ActivityItemData unlock() throws WorkflowException;
/**
 * Runs a named test inside the container.
 */
public void jUnitTestInEJB(String testName);

}
