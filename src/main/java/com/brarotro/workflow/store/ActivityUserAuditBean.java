package com.brarotro.workflow.store;

import com.brarotro.workflow.remote.ActivityStateData;
import com.brarotro.workflow.remote.ActivityUserAuditData;
import com.brarotro.workflow.remote.ActivityUserAuditPK;

import java.util.Collection;

import javax.ejb.FinderException;

/**
 * The counters of the items one user completed in an activity and item state, as last saved to
 * WF_ACTIVITYUSERAUDIT.
 */
public class ActivityUserAuditBean extends EntityBeanSupport {

	private static final String SELECT = "SELECT ACTIVITYID, ITEMSTATE, WFPID, USERID FROM WF_ACTIVITYUSERAUDIT WHERE ";

	private static final String KEY = "WFPID=? AND ACTIVITYID=? AND ITEMSTATE=? AND USERID=?";

	private ActivityUserAuditData data;

	protected Object key(Object[] row) {
		return new ActivityUserAuditPK((String) row[0], (String) row[1], (String) row[2], (String) row[3]);
	}

	public Collection ejbFindByUser(String user) {
		return keys(Database.query(SELECT + "USERID=?", user));
	}

	public Collection ejbFindByWorkflowProcessId(String workflowProcessId) {
		return keys(Database.query(SELECT + "WFPID=?", workflowProcessId));
	}

	public Collection ejbFindByWorkflowProcessIdAndActivityId(String workflowProcessId, String activityId) {
		return keys(Database.query(SELECT + "WFPID=? AND ACTIVITYID=?", workflowProcessId, activityId));
	}

	public Collection ejbFindByWorkflowProcessIdAndActivityIdAndUser(String workflowProcessId, String activityId,
			String user) {
		return keys(Database.query(SELECT + "WFPID=? AND ACTIVITYID=? AND USERID=?", workflowProcessId, activityId,
				user));
	}

	public Collection ejbFindByWorkflowProcessIdAndUser(String workflowProcessId, String user) {
		return keys(Database.query(SELECT + "WFPID=? AND USERID=?", workflowProcessId, user));
	}

	public ActivityUserAuditPK ejbFindByPrimaryKey(ActivityUserAuditPK pk) throws FinderException {
		return (ActivityUserAuditPK) found(pk, SELECT + KEY, pk.workflowProcessId, pk.activityId, pk.itemState,
				pk.user);
	}

	public void ejbLoad() {
		ActivityUserAuditPK pk = (ActivityUserAuditPK) ctx.getPrimaryKey();
		ActivityStateData d = ActivityStateBean.data(row("SELECT " + ActivityStateBean.COUNTERS
				+ " FROM WF_ACTIVITYUSERAUDIT WHERE " + KEY, pk.workflowProcessId, pk.activityId, pk.itemState,
				pk.user), 0);
		data = new ActivityUserAuditData();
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
		Database.update("DELETE FROM WF_ACTIVITYUSERAUDIT WHERE " + KEY, pk.workflowProcessId, pk.activityId,
				pk.itemState, pk.user);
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
