/*
 * Bean-managed entity for one row of WF_ACTIVITYITEM, keyed by process, activity, workitem and
 * arrival transition. ejbCreate inserts the row and ejbRemove deletes it, and each asks the engine
 * to count the item in or out once the transaction commits; ejbLoad reads the other columns, and
 * ejbStore writes them back only after a mutator has marked the bean dirty. The finders return
 * keys ordered by priority and then enqueue time. changeState and the lock methods are how callers
 * alter state and lock, and processManualMove hands the item to TransitionHandler to move it on.
 */
package com.brarotro.workflow.store;

import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.parser.Activity;
import com.brarotro.workflow.remote.ActivityItemData;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.ActivityItemPK;
import com.brarotro.workflow.remote.AuditRollbackException;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.WorkflowAuditor;
import com.brarotro.workflow.remote.WorkflowException;
import com.brarotro.workflow.remote.WorkflowStates;
import com.brarotro.workflow.remote.Workitem;
import com.brarotro.workflow.remote.WorkitemLocal;

import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * An activity item: one workitem in one activity of a process, kept in WF_ACTIVITYITEM; it is
 * counted in its activity and state from its creation to its removal.
 */
public class ActivityItemBean extends EntityBeanSupport {

	/**
	 * The column order here matches key(): activity, workitem, arrival transition, process.
	 */
	private static final String SELECT = "SELECT ACTIVITYID, WORKITEMID, ARRTRANID, WFPID FROM WF_ACTIVITYITEM WHERE ";

	/**
	 * Ascending, so a lower priority number comes first, and among equal priorities the earlier
	 * arrival.
	 */
	private static final String ORDER = " ORDER BY PRIORITY, ENQUEUETIME";

	/**
	 * Four placeholders, bound in the order process, activity, workitem, arrival transition.
	 */
	private static final String KEY = "WFPID=? AND ACTIVITYID=? AND WORKITEMID=? AND ARRTRANID=?";

	private ActivityItemPK pk;

	private String state;

	private int priority;

	/**
	 * Empty string when unlocked; checkLock also treats null as unlocked.
	 */
	private String lockUser;

	private Date lockTime;

	private Date enqueueTime;

	/**
	 * Set by every mutator and cleared by ejbLoad and ejbStore; while it is false, ejbStore skips
	 * the UPDATE.
	 */
	private boolean dirty;

	public ActivityItemPK ejbCreate(String activityId, String workflowProcessId, int workitemId,
			String arrivalTransitionId, int priority) {
		// Without a given state the item starts READY.
		return ejbCreate(activityId, workflowProcessId, workitemId, arrivalTransitionId, priority,
				WorkflowStates.READY);
	}

	public ActivityItemPK ejbCreate(String activityId, String workflowProcessId, int workitemId,
			String arrivalTransitionId, int priority, String newState) {
		pk = new ActivityItemPK(activityId, workitemId, arrivalTransitionId, workflowProcessId);
		state = newState;
		this.priority = priority;
		lockUser = "";
		lockTime = null;
		enqueueTime = new Date();
		// LOCKTIME is written as SQL NULL because a new item is unlocked.
		Database.update("INSERT INTO WF_ACTIVITYITEM (WFPID, ACTIVITYID, WORKITEMID, ARRTRANID, STATE, PRIORITY,"
				+ " LOCKUSER, LOCKTIME, ENQUEUETIME) VALUES (?, ?, ?, ?, ?, ?, ?, NULL, ?)", workflowProcessId,
				activityId, new Integer(workitemId), arrivalTransitionId, state, new Integer(priority), lockUser,
				Database.timestamp(enqueueTime));
		// Deferred to commit, so a rolled-back create leaves the counters as they were.
		WorkflowEngine.getInstance().countIn(workflowProcessId, activityId, state);
		return pk;
	}

	public void ejbPostCreate(String activityId, String workflowProcessId, int workitemId,
			String arrivalTransitionId, int priority) {
	}

	public void ejbPostCreate(String activityId, String workflowProcessId, int workitemId,
			String arrivalTransitionId, int priority, String newState) {
	}

	protected Object key(Object[] row) {
		// Example: the row (A1, 7, A0, P1) becomes the key of workitem 7 in activity A1 of process
		// P1, arrived from A0; WORKITEMID must come back as an Integer.
		return new ActivityItemPK((String) row[0], ((Integer) row[1]).intValue(), (String) row[2], (String) row[3]);
	}

	private Collection find(String where, Object... args) {
		return keys(Database.query(SELECT + where + ORDER, args));
	}

	public ActivityItemPK ejbFindByPrimaryKey(ActivityItemPK key) throws FinderException {
		return (ActivityItemPK) found(key, SELECT + KEY, key.workflowProcessId, key.activityId,
				new Integer(key.workitemId), key.arrivalTransitionId);
	}

	public Collection ejbFindItem(int id) {
		// All items of a workitem across every process and activity; moveOn checks whether this is
		// empty to decide if the workitem leaves.
		return find("WORKITEMID=?", new Integer(id));
	}

	public Collection ejbFindItemInActivity(String processId, String activityId, int workitemId) {
		return find("WFPID=? AND ACTIVITYID=? AND WORKITEMID=?", processId, activityId, new Integer(workitemId));
	}

	public Collection ejbFindItemInProcess(int id, String processId) {
		return find("WORKITEMID=? AND WFPID=?", new Integer(id), processId);
	}

	public Collection ejbFindItemInState(int id, String state) {
		return find("WORKITEMID=? AND STATE=?", new Integer(id), state);
	}

	public Collection ejbFindItemsInActivityInState(String workflowProcessId, String activityId, String state) {
		return find("WFPID=? AND ACTIVITYID=? AND STATE=?", workflowProcessId, activityId, state);
	}

	public Collection ejbFindItemsInProcessInState(String workflowProcessId, String state) {
		return find("WFPID=? AND STATE=?", workflowProcessId, state);
	}

	public Collection ejbFindItemsInState(String state) {
		return find("STATE=?", state);
	}

	public void ejbLoad() {
		// The key comes from the context, since a pooled instance may have held another item
		// before.
		pk = (ActivityItemPK) ctx.getPrimaryKey();
		Object[] row = row("SELECT STATE, PRIORITY, LOCKUSER, LOCKTIME, ENQUEUETIME FROM WF_ACTIVITYITEM WHERE "
				+ KEY, pk.workflowProcessId, pk.activityId, new Integer(pk.workitemId), pk.arrivalTransitionId);
		state = (String) row[0];
		priority = ((Integer) row[1]).intValue();
		lockUser = (String) row[2];
		lockTime = (Date) row[3];
		enqueueTime = (Date) row[4];
		dirty = false;
	}

	public void ejbStore() {
		if (dirty) {
			// ENQUEUETIME is not written back; it keeps the value set at creation.
			Database.update("UPDATE WF_ACTIVITYITEM SET STATE=?, PRIORITY=?, LOCKUSER=?, LOCKTIME=? WHERE " + KEY,
					state, new Integer(priority), lockUser, Database.timestamp(lockTime), pk.workflowProcessId,
					pk.activityId, new Integer(pk.workitemId), pk.arrivalTransitionId);
			dirty = false;
		}
	}

	public void ejbRemove() {
		Database.update("DELETE FROM WF_ACTIVITYITEM WHERE " + KEY, pk.workflowProcessId, pk.activityId,
				new Integer(pk.workitemId), pk.arrivalTransitionId);
		// Uses the state the item had when removed, so it is counted out of that state.
		WorkflowEngine.getInstance().countOut(pk.workflowProcessId, pk.activityId, state);
	}

	public String getActivityId() {
		return pk.activityId;
	}

	public String getArrivalTransitionId() {
		return pk.arrivalTransitionId;
	}

	public Date getEnqueueTime() {
		return enqueueTime;
	}

	public Date getLockTime() {
		return lockTime;
	}

	public String getLockUser() {
		return lockUser;
	}

	public String getState() {
		return state;
	}

	public String getWorkflowProcessId() {
		return pk.workflowProcessId;
	}

	public int getWorkitemId() {
		return pk.workitemId;
	}

	public ActivityItemData getData() {
		// A new data object on each call, filled from the current fields, including changes not
		// yet stored.
		ActivityItemData data = new ActivityItemData();
		data.pk = pk;
		data.activityId = pk.activityId;
		data.workflowProcessId = pk.workflowProcessId;
		data.workitemId = pk.workitemId;
		data.arrivalTransitionId = pk.arrivalTransitionId;
		data.state = state;
		data.priority = priority;
		data.lockUser = lockUser;
		data.lockTime = lockTime;
		data.enqueueTime = enqueueTime;
		return data;
	}

	public Workitem getWorkitem() throws WorkflowException {
		try {
			return IpiWorkflowFactoryUtil.getFactory().getWorkitemHome().findByPrimaryKey(new Integer(pk.workitemId));
		} catch (Exception e) {
			throw new WorkflowException(e);
		}
	}

	public WorkitemLocal getWorkitemLocal() throws WorkflowException {
		try {
			return IpiWorkflowFactoryUtil.getFactory().getWorkitemLocalHome()
					.findByPrimaryKey(new Integer(pk.workitemId));
		} catch (Exception e) {
			throw new WorkflowException(e);
		}
	}

	public void setItemState(String newState) {
		// Unlike changeState, this changes only the field: no counting, no auditor call and no
		// hand-off to the engine.
		state = newState;
		dirty = true;
	}

	/**
	 * Counts the item out of its old state and into the new one and tells the auditor; a READY
	 * item of an automatic activity goes back to the engine.
	 */
	public void changeState(String newState, int newPriority) throws AuditRollbackException {
		try {
			WorkflowEngine engine = WorkflowEngine.getInstance();
			String oldState = state;
			state = newState;
			priority = newPriority;
			dirty = true;
			// An AuditRollbackException from the auditor marks the transaction rollback-only,
			// which undoes these field changes together with the deferred counts.
			WorkflowAuditor auditor = engine.getAuditor(pk.workflowProcessId);
			if (auditor != null) {
				auditor.stateChangeNotification(ctx.getEJBObject().getHandle(), newState, pk.workflowProcessId);
			}
			// Both counts run at commit. Example, READY to ERROR: the READY counter's current
			// count drops by one, and the ERROR counter's current, total, hourly and daily counts
			// each rise by one.
			engine.countOut(pk.workflowProcessId, pk.activityId, oldState);
			engine.countIn(pk.workflowProcessId, pk.activityId, newState);
			Activity activity = engine.getActivity(pk.workflowProcessId, pk.activityId);
			// Only an item of an automatic activity that is still in the definitions is sent
			// again; for a manual or unknown activity the READY item just waits.
			if (WorkflowStates.READY.equals(newState) && activity != null && !activity.isManual()) {
				IpiWorkflowFactoryUtil.getFactory().getWorkflowMessageSenderHome().create().send(pk);
			}
		} catch (AuditRollbackException e) {
			ctx.setRollbackOnly();
			throw e;
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	/**
	 * Refuses an item that another user holds.
	 */
	private String checkLock() throws WorkflowException {
		String user = ctx.getCallerPrincipal().getName();
		// Example: with the item held by u1, a call from u1 passes and one from u2 is refused; an
		// empty or null lockUser lets anyone through.
		if (lockUser != null && lockUser.length() > 0 && !lockUser.equals(user)) {
			throw new WorkflowException("Item " + pk + " is locked by " + lockUser);
		}
		return user;
	}

	public ActivityItemData lock() throws WorkflowException {
		// The holder may lock again, which only refreshes the lock time.
		lockUser = checkLock();
		lockTime = new Date();
		dirty = true;
		return getData();
	}

	public ActivityItemData unlock() throws WorkflowException {
		// Only the holder can clear the lock, or anyone when the item is unlocked.
		checkLock();
		lockUser = "";
		lockTime = null;
		dirty = true;
		return getData();
	}

	/**
	 * Moves a manual item on, to the next activity or out of the workflow.
	 */
	public void processManualMove() throws Exception {
		// The lock user is passed as the user of the move, so the auditor's arrival notice names
		// whoever held the item, and it is empty when nobody did.
		IpiWorkflowFactoryUtil.getFactory().getTransitionHandlerHome().create()
				.moveOn((ActivityItemLocal) ctx.getEJBLocalObject(), lockUser);
	}

	/**
	 * Runs the JUnit test class of that name here, outside a container transaction, so that each
	 * call of the test commits on its own; a failure or error is thrown as EJBException.
	 */
	public void jUnitTestInEJB(String testName) {
		TestResult result = new TestResult();
		try {
			// run collects failures and errors in result instead of throwing them.
			new TestSuite(Class.forName(testName)).run(result);
		} catch (ClassNotFoundException e) {
			throw new EJBException(e);
		}
		if (!result.wasSuccessful()) {
			throw new EJBException(testName + ": " + result.failureCount() + " failures, " + result.errorCount()
					+ " errors");
		}
	}
}
