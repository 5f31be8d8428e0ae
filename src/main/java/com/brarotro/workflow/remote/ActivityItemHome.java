package com.brarotro.workflow.remote;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * Remote home for activity items; the finders return collections, which may be empty.
 */
public interface ActivityItemHome extends EJBHome {
	/**
	 * Create an Activity item
	 * @throws CreateException A create exception
	 */

	public ActivityItem create(String activityId, String workflowProcessId, int workitemId, String arrivalTransitionId, int priority)
		throws CreateException, java.rmi.RemoteException;
	/**
	 * Same as the five-argument create, with the initial item state given explicitly.
	 */
	public ActivityItem create(String activityId, String workflowProcessId, int workitemId, String arrivalTransitionId, int priority, String newState) throws CreateException, java.rmi.RemoteException;
	
	/**
	 * findItem by workitem Id
	 */

	public java.util.Collection findItem(int id)
		throws java.rmi.RemoteException, FinderException;
	
	/**
	 * Find Item in given activity by work item id.
	 * @param processId process Id under which the item in a given activity
	 * @param activityId id of the activity
	 * @param workitemId id of the workitem
	 * @return collection of items matching the parameters.
	 */
	
	public java.util.Collection findItemInActivity(String processId, String activityId, int workitemId)
		throws java.rmi.RemoteException, FinderException;
		
	
	/**
	 * Find Item in given process by work item id.
	 * @param id id of the workitem
	 * @param processId id of the process
	 * @return collection of items matching the parameters.
	 */
	
	public java.util.Collection findItemInProcess(int id, String processId)
		throws java.rmi.RemoteException, FinderException;
	
	/**
	 * Find items by work item id and state
	 * @param id Work item for which to search
	 * @param state state of the work item to search for
	 * @return Collection of workitems matching above parameters
	 */
	
	public java.util.Collection findItemInState(int id, String state)
		throws java.rmi.RemoteException, FinderException;
		
	/**
	 * Find items in a given activity in a given state ordered by
	 * priority/enqueue time for first in first out processing.
	 * @param workflowProcessId id of the work flow process
	 * @param activityId activity id in which to search
	 * @param state state to use to select items
	 * @return a collection of activity items matching the parameters
	 */
	
	public java.util.Collection findItemsInActivityInState(
		String workflowProcessId,
		String activityId,
		String state)
		throws java.rmi.RemoteException, FinderException;
		
	/**
	 * Find items in a given process in a given state ordered by
	 * priority/enqueue time for first in first out processing.
	 * @param workflowProcessId id of the work flow process
	 * @param state state to use to select items
	 * @return a collection of activity items matching the parameters
	 */
	
	public java.util.Collection findItemsInProcessInState(
		String workflowProcessId,
		String state)
		throws java.rmi.RemoteException, FinderException;
		
	/**
	 * Find items in a given state ordered by
	 * priority/enqueue time for first in first out processing.
	 * @param state state to use to select items
	 * @return a collection of activity items matching the parameters
	 */
	
	public java.util.Collection findItemsInState(String state)
		throws java.rmi.RemoteException, FinderException;
		
	/**
	 * Finds one item by its four-part key and throws FinderException if no such item exists.
	 */
	public ActivityItem findByPrimaryKey(ActivityItemPK pk)
		throws javax.ejb.FinderException, java.rmi.RemoteException;
}
