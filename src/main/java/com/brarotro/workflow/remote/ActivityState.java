package com.brarotro.workflow.remote;

import javax.ejb.EJBObject;

/**
 * Remote view of per-activity, per-state item counters.
 */
public interface ActivityState extends EJBObject {

	/**
	 * Returns every counter in one serializable object, taking a single remote call.
	 */
	public com.brarotro.workflow.remote.ActivityStateData getData() 
		throws java.rmi.RemoteException;
	
	/**
	* Get the identifier of this activity
	*/
	public java.lang.String getActivityId() 
	throws java.rmi.RemoteException;
	
	/**
	* Get the current count of items that have entered this state
	*/
	public int getCurrentCount()
	throws java.rmi.RemoteException;
	
	/**
	* Get the daily count of items processed.
	*/
	public int getDailyCount()
	throws java.rmi.RemoteException;
	
	/**
	* Get the hourly count of items processed.
	*/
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
	* Get the total number of items that have been processed through this state and activity
	*/
	public int getTotalCount()
	throws java.rmi.RemoteException;
	
	/**
	* Get the identifier of this workflow
	*/
	public java.lang.String getWorkflowProcessId()
	throws java.rmi.RemoteException;
	
}
