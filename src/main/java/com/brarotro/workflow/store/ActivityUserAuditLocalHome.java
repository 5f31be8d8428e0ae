/*
 * Declares the local finders whose EJB counterparts in ActivityUserAuditBean filter the engine's
 * user counter keys, each null argument acting as a wildcard, so a finder with no match returns an
 * empty collection instead of failing.
 */
package com.brarotro.workflow.store;

import com.brarotro.workflow.remote.ActivityUserAuditPK;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the live per-user counters.
 */
public interface ActivityUserAuditLocalHome extends EJBLocalHome {

	Collection findByUser(String user) throws FinderException;

	Collection findByWorkflowProcessId(String workflowProcessId) throws FinderException;

	Collection findByWorkflowProcessIdAndActivityId(String workflowProcessId, String activityId)
			throws FinderException;

	Collection findByWorkflowProcessIdAndActivityIdAndUser(String workflowProcessId, String activityId,
			String user) throws FinderException;

	Collection findByWorkflowProcessIdAndUser(String workflowProcessId, String user) throws FinderException;

	/**
	 * Fails with ObjectNotFoundException when the engine holds no counter for the key.
	 */
	ActivityUserAuditLocal findByPrimaryKey(ActivityUserAuditPK pk) throws FinderException;
}
