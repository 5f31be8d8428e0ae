package com.brarotro.workflow.store;

import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.remote.ActivityStateData;
import com.brarotro.workflow.remote.ActivityStatePK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.FinderException;

/**
 * The live counters of one activity and item state, as the engine keeps them (getCurrentStatus);
 * WF_ACTIVITYSTATE holds their saved copy.
 */
public class ActivityStateBean extends EntityBeanSupport {

	/**
	 * The counter columns, in the order that data reads them.
	 */
	public static final String COUNTERS = "TOTALCOUNT, LASTHOURLYCOUNT, LASTDAILYCOUNT, HOURLYCOUNT, DAILYCOUNT";

	private ActivityStateData data;

	/**
	 * A null column throws NullPointerException and a non-numeric one throws ClassCastException.
	 * Integer, Long and BigDecimal columns all work.
	 */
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
		// The sixth column is optional. With from = 2, a row of 7 values reads row[2..6] and
		// leaves the current count unset; a row of 8 values also reads row[7] as the current
		// count.
		if (row.length > from + 5) {
			d.setCurrentCount(count(row[from + 5]));
		}
		return d;
	}

	/**
	 * The values of the counter columns, in the order of COUNTERS.
	 */
	public static Object[] counters(ActivityStateData d) {
		// This is the same order as COUNTERS, so the array can bind straight to the placeholders
		// of a statement that lists those columns.
		return new Object[] { new Integer(d.getTotalCount()), new Integer(d.getLastHourlyCount()),
				new Integer(d.getLastDailyCount()), new Integer(d.getHourlyCount()), new Integer(d.getDailyCount()) };
	}

	/**
	 * The keys of the live counters of that process and activity; a null matches any.
	 */
	private static Collection find(String workflowProcessId, String activityId) {
		Collection keys = new ArrayList();
		// Keys come from the engine's map, never from WF_ACTIVITYSTATE.
		for (Iterator it = WorkflowEngine.getInstance().getCurrentStatus().keySet().iterator(); it.hasNext();) {
			ActivityStatePK pk = (ActivityStatePK) it.next();
			if (matches(workflowProcessId, pk.workflowProcessId) && matches(activityId, pk.activityId)) {
				keys.add(pk);
			}
		}
		return keys;
	}

	/**
	 * Returns every key the engine holds now, or an empty collection if it holds none.
	 */
	public Collection ejbFindAll() {
		return find(null, null);
	}

	public Collection ejbFindByWorkflowProcessId(String workflowProcessId) {
		return find(workflowProcessId, null);
	}

	public Collection ejbFindByWorkflowProcessIdAndActivityId(String workflowProcessId, String activityId) {
		return find(workflowProcessId, activityId);
	}

	public ActivityStatePK ejbFindByPrimaryKey(ActivityStatePK pk) throws FinderException {
		return (ActivityStatePK) foundIn(pk, WorkflowEngine.getInstance().getCurrentStatus());
	}

	public Map ejbHomeGetCurrentStatus() {
		return WorkflowEngine.getInstance().getCurrentStatus();
	}

	public void ejbLoad() {
		ActivityStatePK pk = (ActivityStatePK) ctx.getPrimaryKey();
		// Throws NoSuchEntityException once the engine no longer holds the key. The process,
		// activity and state always come from the key, not from the counters.
		data = (ActivityStateData) loadedFrom(WorkflowEngine.getInstance().getCurrentStatus());
		data.setWorkflowProcessId(pk.workflowProcessId);
		data.setActivityId(pk.activityId);
		data.setState(pk.itemState);
	}

	/**
	 * Nothing is written back, because the counters live in the engine's map.
	 */
	public void ejbStore() {
	}

	public void ejbRemove() {
		ActivityStatePK pk = (ActivityStatePK) ctx.getPrimaryKey();
		// Deletes the saved row, then has the engine drop the counter of the same three-part key.
		Database.update("DELETE FROM WF_ACTIVITYSTATE WHERE WFPID=? AND ACTIVITYID=? AND ITEMSTATE=?",
				pk.workflowProcessId, pk.activityId, pk.itemState);
		WorkflowEngine.getInstance().dropCounter(pk);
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
