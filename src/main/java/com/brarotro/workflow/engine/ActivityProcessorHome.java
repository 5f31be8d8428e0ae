package com.brarotro.workflow.engine;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of the ActivityProcessor bean.
 */
public interface ActivityProcessorHome extends EJBLocalHome {
	/**
	 * WorkflowEngine creates one for each item it takes from its queue.
	 */
	ActivityProcessor create() throws CreateException;
}
