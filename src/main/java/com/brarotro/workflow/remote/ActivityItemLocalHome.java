package com.brarotro.workflow.remote;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for activity items; it mirrors ActivityItemHome without the remote exceptions.
 */
public interface ActivityItemLocalHome extends EJBLocalHome {
	/**
	 * Create an Activity item
	 * @throws CreateException A create exception
	 */

	public ActivityItemLocal create(String activityId, String workflowProcessId, int workitemId, String arrivalTransitionId, int priority)
		throws CreateException;
	/**
	 * Same as the five-argument create, with the initial item state given explicitly.
	 */
	public ActivityItemLocal create(String activityId, String workflowProcessId, int workitemId, String arrivalTransitionId, int priority, String newState) throws CreateException;
	
	/**
	 * findItem by workitem Id
	 */

	public java.util.Collection findItem(int id)
		throws FinderException;
	
	/**
	 * Find Item in given activity by work item id.
	 * @param processId process Id under which the item in a given activity
	 * @param activityId id of the activity
	 * @param workitemId id of the workitem
	 * @return collection of items matching the parameters.
	 */
	
	public java.util.Collection findItemInActivity(String processId, String activityId, int workitemId)
		throws  FinderException;
		
	
	/**
	 * Find Item in given process by work item id.
	 * @param id id of the workitem
	 * @param processId id of the process
	 * @return collection of items matching the parameters.
	 */
	
	public java.util.Collection findItemInProcess(int id, String processId)
		throws  FinderException;
	
	/**
	 * Find items by work item id and state
	 * @param id Work item for which to search
	 * @param state state of the work item to search for
	 * @return Collection of workitems matching above parameters
	 */
	
	public java.util.Collection findItemInState(int id, String state)
		throws  FinderException;
		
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
		throws  FinderException;
		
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
		throws  FinderException;
		
	/**
	 * Find items in a given state ordered by
	 * priority/enqueue time for first in first out processing.
	 * @param state state to use to select items
	 * @return a collection of activity items matching the parameters
	 */
	
	public java.util.Collection findItemsInState(String state)
		throws  FinderException;
		
	/**
	 * Used by ActivityItemData.getLocalItem to resolve its pk.
	 */
	public ActivityItemLocal findByPrimaryKey(ActivityItemPK pk)
		throws javax.ejb.FinderException;
}
