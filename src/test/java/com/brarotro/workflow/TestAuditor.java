/*
 * A test auditor for the Jobs process. Each notification is turned into a line of text by record.
 * The line is appended to the shared events list, or, while refuse is set, rejected with
 * AuditRollbackException and not recorded. Both fields are static, so every instance and every
 * test shares them.
 */
package com.brarotro.workflow;

import com.brarotro.workflow.remote.AuditRollbackException;
import com.brarotro.workflow.remote.WorkflowAuditor;

import java.util.List;
import java.util.Vector;

import javax.ejb.Handle;

/**
 * Auditor of the Jobs process: records each notification, and refuses them while refuse is set.
 */
public class TestAuditor implements WorkflowAuditor {

	/**
	 * A Vector, so that additions from several threads are synchronized.
	 */
	public static final List events = new Vector();

	public static volatile boolean refuse = false;

	/**
	 * A refused event is thrown before it is added, so events holds only accepted notifications.
	 */
	private static void record(String event) throws AuditRollbackException {
		if (refuse) {
			throw new AuditRollbackException("refused: " + event);
		}
		events.add(event);
	}

	public void stateChangeNotification(Handle aih, String stateid, String wfPid) throws AuditRollbackException {
		record("change " + wfPid + " " + stateid);
	}

	public void stateArrivalNotification(Handle aih, String stateid, String wfPid, String trid, String userid)
			throws AuditRollbackException {
		record("arrive " + wfPid + " " + stateid + " from " + trid + " by " + userid);
	}
}
