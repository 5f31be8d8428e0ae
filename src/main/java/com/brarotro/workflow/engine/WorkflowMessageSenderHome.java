package com.brarotro.workflow.engine;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of the WorkflowMessageSender bean.
 */
public interface WorkflowMessageSenderHome extends EJBLocalHome {
	/**
	 * Created for each send by arrival, state change and the startup requeue.
	 */
	WorkflowMessageSender create() throws CreateException;
}
