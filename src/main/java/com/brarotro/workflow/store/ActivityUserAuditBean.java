/*
 * Serves per-user completion counters as entity beans read straight from the engine's user counter
 * map rather than from the table. Every finder filters the keys of that map, primary key lookup
 * only checks membership, and ejbLoad rebuilds the data object from the key fields plus the live
 * counters. Removal is the one path that touches WF_ACTIVITYUSERAUDIT: it deletes the saved row
 * and then drops the live counter.
 */
package com.brarotro.workflow.store;

import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.remote.ActivityStateData;
import com.brarotro.workflow.remote.ActivityUserAuditData;
import com.brarotro.workflow.remote.ActivityUserAuditPK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

/**
 * The live counters of the items one user completed in an activity and item state, as the engine
 * keeps them; WF_ACTIVITYUSERAUDIT holds their saved copy.
 */
public class ActivityUserAuditBean extends EntityBeanSupport {

	/**
	 * Where clause of the delete; its four placeholders take process, activity, item state and
	 * user in this order, the order ejbRemove passes them.
	 */
	private static final String KEY = "WFPID=? AND ACTIVITYID=? AND ITEMSTATE=? AND USERID=?";

	private ActivityUserAuditData data;

	/**
	 * The keys of the live user counters of that process, activity and user; a null matches any.
	 */
	private static Collection find(String workflowProcessId, String activityId, String user) {
		// No match gives an empty collection, not a FinderException; for example find(null, null,
		// "u") yields the keys of user u across all processes and activities.
		Collection keys = new ArrayList();
		for (Iterator it = WorkflowEngine.getInstance().getUserCounters().keySet().iterator(); it.hasNext();) {
			ActivityUserAuditPK pk = (ActivityUserAuditPK) it.next();
			if (matches(workflowProcessId, pk.workflowProcessId) && matches(activityId, pk.activityId)
					&& matches(user, pk.user)) {
				keys.add(pk);
			}
		}
		return keys;
	}

	public Collection ejbFindByUser(String user) {
		return find(null, null, user);
	}

	public Collection ejbFindByWorkflowProcessId(String workflowProcessId) {
		return find(workflowProcessId, null, null);
	}

	public Collection ejbFindByWorkflowProcessIdAndActivityId(String workflowProcessId, String activityId) {
		return find(workflowProcessId, activityId, null);
	}

	public Collection ejbFindByWorkflowProcessIdAndActivityIdAndUser(String workflowProcessId, String activityId,
			String user) {
		return find(workflowProcessId, activityId, user);
	}

	public Collection ejbFindByWorkflowProcessIdAndUser(String workflowProcessId, String user) {
		return find(workflowProcessId, null, user);
	}

	public ActivityUserAuditPK ejbFindByPrimaryKey(ActivityUserAuditPK pk) throws FinderException {
		return (ActivityUserAuditPK) foundIn(pk, WorkflowEngine.getInstance().getUserCounters());
	}

	public void ejbLoad() {
		ActivityUserAuditPK pk = (ActivityUserAuditPK) ctx.getPrimaryKey();
		// The live value is an ActivityStateData, not an ActivityUserAuditData, so the five
		// counters are copied field by field below and no current count is carried over.
		ActivityStateData d = (ActivityStateData) loadedFrom(WorkflowEngine.getInstance().getUserCounters());
		data = new ActivityUserAuditData();
		// Identity fields are taken from the primary key, not from the live value.
		data.setWorkflowProcessId(pk.workflowProcessId);
		data.setActivityId(pk.activityId);
		data.setState(pk.itemState);
		data.setUser(pk.user);
		data.setTotalCount(d.getTotalCount());
		data.setLastHourlyCount(d.getLastHourlyCount());
		data.setLastDailyCount(d.getLastDailyCount());
		data.setHourlyCount(d.getHourlyCount());
		data.setDailyCount(d.getDailyCount());
	}

	public void ejbStore() {
	}

	public void ejbRemove() {
		ActivityUserAuditPK pk = (ActivityUserAuditPK) ctx.getPrimaryKey();
		// The saved row goes first; if the delete fails, the EJBException ends the method before
		// the live counter is dropped.
		Database.update("DELETE FROM WF_ACTIVITYUSERAUDIT WHERE " + KEY, pk.workflowProcessId, pk.activityId,
				pk.itemState, pk.user);
		WorkflowEngine.getInstance().dropCounter(pk);
	}

	public ActivityUserAuditData getData() {
		return data;
	}

	public String getActivityId() {
		return data.getActivityId();
	}

	public int getDailyCount() {
		return data.getDailyCount();
	}

	public int getHourlyCount() {
		return data.getHourlyCount();
	}

	public String getItemState() {
		return data.getState();
	}

	public int getLastDailyCount() {
		return data.getLastDailyCount();
	}

	public int getLastHourlyCount() {
		return data.getLastHourlyCount();
	}

	public int getTotalCount() {
		return data.getTotalCount();
	}

	public String getUser() {
		return data.getUser();
	}

	public String getWorkflowProcessId() {
		return data.getWorkflowProcessId();
	}
}
