package com.brarotro.workflow.remote;

import javax.ejb.EJBObject;

/**
 * Remote view of per-user counters for one activity and item state.
 */
public interface ActivityUserAudit extends EJBObject {
	
	public String getActivityId() 
	throws java.rmi.RemoteException;
	
	public int getDailyCount()
	throws java.rmi.RemoteException;
	
	/**
	 * Returns all counters in one serializable object, taking a single remote call.
	 */
	public ActivityUserAuditData getData() 
	throws java.rmi.RemoteException;
	
	public int getHourlyCount()
	throws java.rmi.RemoteException;
	
	/**
	* get the state of items whose count is in this object
	*/
	public java.lang.String getItemState()
	throws java.rmi.RemoteException;
	
	/**
	* get the number of daily items processed
	* in the previous full day.
	*/
	public int getLastDailyCount()
	throws java.rmi.RemoteException;
	
	/**
	* Get the number of hourly items processed in the previous
	* full hour.
	*/
	public int getLastHourlyCount()
	throws java.rmi.RemoteException;
	
	/**
	 * getTotalCount
	 * @return int
	*/
	public int getTotalCount()
	throws java.rmi.RemoteException;
	
	/**
	* Get the user ID of this activity and lock change
	*/
	public java.lang.String getUser()
	throws java.rmi.RemoteException;
	
	/**
	* Get the identifier of this workflow
	*/
	public java.lang.String getWorkflowProcessId()
	throws java.rmi.RemoteException;
	
}
