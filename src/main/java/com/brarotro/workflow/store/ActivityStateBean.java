package com.brarotro.workflow.store;

import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.remote.ActivityStateData;
import com.brarotro.workflow.remote.ActivityStatePK;

import java.util.Collection;
import java.util.Map;

import javax.ejb.FinderException;

/**
 * The counters of one activity and item state as last saved to WF_ACTIVITYSTATE; the live ones
 * are in the engine (getCurrentStatus).
 */
public class ActivityStateBean extends EntityBeanSupport {

	/**
	 * The counter columns, in the order that data reads them.
	 */
	public static final String COUNTERS = "TOTALCOUNT, LASTHOURLYCOUNT, LASTDAILYCOUNT, HOURLYCOUNT, DAILYCOUNT";

	private static final String SELECT = "SELECT ACTIVITYID, ITEMSTATE, WFPID FROM WF_ACTIVITYSTATE WHERE ";

	private ActivityStateData data;

	private static int count(Object value) {
		return ((Number) value).intValue();
	}

	/**
	 * The counters of row[from] on, in the order of COUNTERS, then the current count if the row
	 * has one.
	 */
	public static ActivityStateData data(Object[] row, int from) {
		ActivityStateData d = new ActivityStateData();
		d.setTotalCount(count(row[from]));
		d.setLastHourlyCount(count(row[from + 1]));
		d.setLastDailyCount(count(row[from + 2]));
		d.setHourlyCount(count(row[from + 3]));
		d.setDailyCount(count(row[from + 4]));
		if (row.length > from + 5) {
			d.setCurrentCount(count(row[from + 5]));
		}
		return d;
	}

	/**
	 * The values of the counter columns, in the order of COUNTERS.
	 */
	public static Object[] counters(ActivityStateData d) {
		return new Object[] { new Integer(d.getTotalCount()), new Integer(d.getLastHourlyCount()),
				new Integer(d.getLastDailyCount()), new Integer(d.getHourlyCount()), new Integer(d.getDailyCount()) };
	}

	protected Object key(Object[] row) {
		return new ActivityStatePK((String) row[0], (String) row[1], (String) row[2]);
	}

	public Collection ejbFindAll() {
		return keys(Database.query(SELECT + "TRUE"));
	}

	public Collection ejbFindByWorkflowProcessId(String workflowProcessId) {
		return keys(Database.query(SELECT + "WFPID=?", workflowProcessId));
	}

	public Collection ejbFindByWorkflowProcessIdAndActivityId(String workflowProcessId, String activityId) {
		return keys(Database.query(SELECT + "WFPID=? AND ACTIVITYID=?", workflowProcessId, activityId));
	}

	public ActivityStatePK ejbFindByPrimaryKey(ActivityStatePK pk) throws FinderException {
		return (ActivityStatePK) found(pk, SELECT + "WFPID=? AND ACTIVITYID=? AND ITEMSTATE=?",
				pk.workflowProcessId, pk.activityId, pk.itemState);
	}

	public Map ejbHomeGetCurrentStatus() {
		return WorkflowEngine.getInstance2().getCurrentStatus();
	}

	public void ejbLoad() {
		ActivityStatePK pk = (ActivityStatePK) ctx.getPrimaryKey();
		data = data(row("SELECT " + COUNTERS + ", CURRENTCOUNT FROM WF_ACTIVITYSTATE"
				+ " WHERE WFPID=? AND ACTIVITYID=? AND ITEMSTATE=?", pk.workflowProcessId, pk.activityId,
				pk.itemState), 0);
		data.setWorkflowProcessId(pk.workflowProcessId);
		data.setActivityId(pk.activityId);
		data.setState(pk.itemState);
	}

	public void ejbStore() {
	}

	public void ejbRemove() {
		ActivityStatePK pk = (ActivityStatePK) ctx.getPrimaryKey();
		Database.update("DELETE FROM WF_ACTIVITYSTATE WHERE WFPID=? AND ACTIVITYID=? AND ITEMSTATE=?",
				pk.workflowProcessId, pk.activityId, pk.itemState);
	}

	public ActivityStateData getData() {
		return data;
	}

	public String getActivityId() {
		return data.getActivityId();
	}

	public int getCurrentCount() {
		return data.getCurrentCount();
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

	public String getWorkflowProcessId() {
		return data.getWorkflowProcessId();
	}
}
