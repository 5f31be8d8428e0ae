package com.brarotro.workflow.remote;

/**
 * Local home for WorkflowClientLocal; create takes no arguments.
 */
public interface WorkflowClientLocalHome extends javax.ejb.EJBLocalHome
{
	/**
	* creates a workflow client object
	*/ 
	public com.brarotro.workflow.remote.WorkflowClientLocal create() throws javax.ejb.CreateException;
}
