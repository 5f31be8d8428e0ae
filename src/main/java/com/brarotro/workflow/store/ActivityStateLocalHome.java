/*
 * Declares the local finders whose EJB counterparts in ActivityStateBean search the engine's
 * current status map, so a null argument matches any value and an unknown key raises
 * ObjectNotFoundException.
 */
package com.brarotro.workflow.store;

import com.brarotro.workflow.remote.ActivityStatePK;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the live activity state counters.
 */
public interface ActivityStateLocalHome extends EJBLocalHome {

	Collection findAll() throws FinderException;

	Collection findByWorkflowProcessId(String workflowProcessId) throws FinderException;

	Collection findByWorkflowProcessIdAndActivityId(String workflowProcessId, String activityId)
			throws FinderException;

	ActivityStateLocal findByPrimaryKey(ActivityStatePK pk) throws FinderException;
}
