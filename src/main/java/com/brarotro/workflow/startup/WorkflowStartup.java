/*
 * Local EJB interface for workflow startup and shutdown, counter loading and saving, and
 * requeueing stalled items.
 */
package com.brarotro.workflow.startup;

import javax.ejb.EJBLocalObject;

/**
 * WorkflowStartup interface.
 */
public interface WorkflowStartup extends EJBLocalObject {

	void startup(boolean startup);

	void shutdown();

	void loadCounters(final Object objTransaction);

	void saveCounters(final Object objTransaction);

	void requeueStalledItems();

}
