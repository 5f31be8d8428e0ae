/*
 * Local EJB home that creates WorkflowStartup bean instances.
 */
package com.brarotro.workflow.startup;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface WorkflowStartupHome extends EJBLocalHome {
	WorkflowStartup create() throws CreateException;
}
