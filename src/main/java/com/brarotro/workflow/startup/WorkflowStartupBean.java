/*
 * Brings the engine up from the workflow.xml config file and saves its state on the way down.
 * startup parses the definitions, gives them to the engine and to ReportHelper, and replaces the
 * engine's live counters with the saved rows; only with startup true does it requeue READY items
 * and start the engine thread. shutdown stops the thread before saveCounters reads the counters.
 * The counters live in WF_ACTIVITYSTATE and WF_ACTIVITYUSERAUDIT, one row per key, with column
 * layout given by ActivityStateBean.COUNTERS.
 */
package com.brarotro.workflow.startup;

import com.brarotro.tools.remote.ConfigFileTool;
import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.engine.WorkflowMessageSender;
import com.brarotro.workflow.parser.WorkflowProcesses;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.ActivityStateData;
import com.brarotro.workflow.remote.ActivityStatePK;
import com.brarotro.workflow.remote.ActivityUserAuditPK;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.LocalIpiWorkflowFactory;
import com.brarotro.workflow.remote.ReportHelper;
import com.brarotro.workflow.remote.WorkflowStates;
import com.brarotro.workflow.store.ActivityStateBean;
import com.brarotro.workflow.store.Database;
import com.brarotro.workflow.store.SessionBeanSupport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EJBException;

/**
 * Starts and stops the engine: reads workflow.xml, hands the definitions to the engine and the
 * reports, loads and saves the counters, and requeues the items left READY.
 */
public class WorkflowStartupBean extends SessionBeanSupport {

	public void startup(boolean startup) {
		try {
			WorkflowProcesses processes = new WorkflowProcesses(new ConfigFileTool().getConfigFile("workflow.xml"));
			WorkflowEngine engine = WorkflowEngine.getInstance();
			engine.setProcesses(processes);
			ReportHelper.setReportEnabled(processes.isReportEnabled());
			ReportHelper.setProcesses(processes);
			// Runs on every call, so a call with false reloads the definitions and also resets the
			// in-memory counters to what was last saved.
			loadCounters(null);
			if (startup) {
				// The requeued keys reach the engine's queue only when this call's transaction
				// commits, and the queue holds them until the thread polls.
				requeueStalledItems();
				engine.start();
			}
		} catch (EJBException e) {
			// Rethrown as it is, so the branch below doesn't wrap it a second time.
			throw e;
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	public void shutdown() {
		// stop joins the engine thread for up to 30 seconds before the counters are read for
		// saving.
		WorkflowEngine.getInstance().stop();
		saveCounters(null);
	}

	/**
	 * Reads the saved counters into the engine; the transaction object is not used, the bean's own
	 * container transaction is.
	 */
	public void loadCounters(final Object objTransaction) {
		Map states = new HashMap();
		Iterator it = Database.query("SELECT WFPID, ACTIVITYID, ITEMSTATE, " + ActivityStateBean.COUNTERS
				+ ", CURRENTCOUNT FROM WF_ACTIVITYSTATE").iterator();
		while (it.hasNext()) {
			Object[] row = (Object[]) it.next();
			// Counter columns start at index 3, after the three key columns; the key constructor
			// takes activity, state and process, so row 1, 2 and 0 are passed in that order.
			ActivityStateData d = ActivityStateBean.data(row, 3);
			d.setWorkflowProcessId((String) row[0]);
			d.setActivityId((String) row[1]);
			d.setState((String) row[2]);
			states.put(new ActivityStatePK((String) row[1], (String) row[2], (String) row[0]), d);
		}
		Map users = new HashMap();
		it = Database.query("SELECT WFPID, ACTIVITYID, ITEMSTATE, USERID, " + ActivityStateBean.COUNTERS
				+ " FROM WF_ACTIVITYUSERAUDIT").iterator();
		while (it.hasNext()) {
			Object[] row = (Object[]) it.next();
			// Here the user id at index 3 pushes the counters to index 4; unlike the state rows,
			// the data's process, activity and state fields are left unset.
			users.put(new ActivityUserAuditPK((String) row[1], (String) row[2], (String) row[0], (String) row[3]),
					ActivityStateBean.data(row, 4));
		}
		// Both maps replace the engine's maps whole; nothing is merged.
		WorkflowEngine.getInstance().setCounters(states, users);
	}

	/**
	 * Writes the engine's counters over the saved ones.
	 */
	public void saveCounters(final Object objTransaction) {
		WorkflowEngine engine = WorkflowEngine.getInstance();
		// The table is emptied and rewritten from the engine's snapshot, so a key the engine no
		// longer counts loses its row.
		Database.update("DELETE FROM WF_ACTIVITYSTATE");
		// getCurrentStatus rolls the hourly and daily counts over first and returns a copy, so
		// this loop doesn't hold the engine's lock.
		for (Iterator it = engine.getCurrentStatus().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			ActivityStatePK pk = (ActivityStatePK) e.getKey();
			ActivityStateData d = (ActivityStateData) e.getValue();
			Object[] c = ActivityStateBean.counters(d);
			// Nine placeholders: three key columns, the five values from counters(d), and the
			// current count.
			Database.update("INSERT INTO WF_ACTIVITYSTATE (WFPID, ACTIVITYID, ITEMSTATE, " + ActivityStateBean.COUNTERS
					+ ", CURRENTCOUNT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", pk.workflowProcessId, pk.activityId,
					pk.itemState, c[0], c[1], c[2], c[3], c[4], new Integer(d.getCurrentCount()));
		}
		Database.update("DELETE FROM WF_ACTIVITYUSERAUDIT");
		for (Iterator it = engine.getUserCounters().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			ActivityUserAuditPK pk = (ActivityUserAuditPK) e.getKey();
			Object[] c = ActivityStateBean.counters((ActivityStateData) e.getValue());
			// Nine placeholders: four key columns, then the five counter values.
			Database.update("INSERT INTO WF_ACTIVITYUSERAUDIT (WFPID, ACTIVITYID, ITEMSTATE, USERID, "
					+ ActivityStateBean.COUNTERS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", pk.workflowProcessId,
					pk.activityId, pk.itemState, pk.user, c[0], c[1], c[2], c[3], c[4]);
		}
	}

	/**
	 * Hands every item left READY to the engine again.
	 */
	public void requeueStalledItems() {
		try {
			LocalIpiWorkflowFactory factory = IpiWorkflowFactoryUtil.getFactory();
			WorkflowMessageSender sender = factory.getWorkflowMessageSenderHome().create();
			// Only READY items; READY_MANUAL items wait for users and are not sent.
			Iterator it = factory.getActivityItemLocalHome().findItemsInState(WorkflowStates.READY).iterator();
			while (it.hasNext()) {
				// Each send only registers a callback, so the keys reach the engine's queue when
				// this transaction commits.
				sender.send((com.brarotro.workflow.remote.ActivityItemPK) ((ActivityItemLocal) it.next())
						.getPrimaryKey());
			}
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}
}
