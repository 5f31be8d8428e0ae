/*
 * Carries an item from one activity to the next inside the caller's transaction. moveOn reads the
 * current activity's next id, calls leave, which updates queue members and reports before removing
 * the row, and then calls arrive, which creates the new row and does the matching work in reverse.
 * Counting and the hand-off to the engine both wait for commit, so a rolled-back move neither
 * changes the counters nor queues an item. Definitions come from the WorkflowEngine singleton, so
 * a missing process or activity shows up here as a WorkflowException.
 */
package com.brarotro.workflow.engine;

import com.brarotro.workflow.parser.Activity;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.ActivityItemPK;
import com.brarotro.workflow.remote.AuditRollbackException;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.LocalIpiWorkflowFactory;
import com.brarotro.workflow.remote.QueueMembersHelper;
import com.brarotro.workflow.remote.ReportHelper;
import com.brarotro.workflow.remote.WorkflowAuditor;
import com.brarotro.workflow.remote.WorkflowException;
import com.brarotro.workflow.remote.WorkflowStates;
import com.brarotro.workflow.store.Database;
import com.brarotro.workflow.store.SessionBeanSupport;

import java.sql.Connection;

import javax.ejb.EJBException;

/**
 * Moves activity items: keeps the queue members, writes the report events, tells the auditor, and
 * hands automatic items to the engine; the items count themselves in and out. An
 * AuditRollbackException, or an arrival that fails, rolls the whole change back.
 */
public class TransitionHandlerBean extends SessionBeanSupport {

	/**
	 * Unlike WorkflowEngine.getActivity, this never returns null: an unknown process or activity
	 * id becomes a WorkflowException, which arrive turns into a rollback.
	 */
	private static Activity activity(String processId, String activityId) throws WorkflowException {
		Activity activity = WorkflowEngine.getInstance().getActivity(processId, activityId);
		if (activity == null) {
			throw new WorkflowException("No activity " + activityId + " in process " + processId);
		}
		return activity;
	}

	/**
	 * The product instance id of an item: its workitem's remote id.
	 */
	private static Integer piid(ActivityItemLocal ai) throws WorkflowException {
		// Loads the workitem entity to reach this id, so it fails with WorkflowException when the
		// workitem row is gone.
		return ai.getWorkitemLocal().getData().getRemoteId();
	}

	public ActivityItemLocal arrive(String processId, String activityId, int workitemId, String fromActivityId,
			int priority, String userId) throws WorkflowException, AuditRollbackException {
		try {
			Activity activity = activity(processId, activityId);
			// Manual items wait for a user, so only automatic ones start READY and are handed to
			// the engine below.
			String state = activity.isManual() ? WorkflowStates.READY_MANUAL : WorkflowStates.READY;
			LocalIpiWorkflowFactory factory = IpiWorkflowFactoryUtil.getFactory();
			ActivityItemLocal ai = factory.getActivityItemLocalHome().create(activityId, processId, workitemId,
					fromActivityId, priority, state);
			ActivityItemPK pk = (ActivityItemPK) ai.getPrimaryKey();
			Integer piid = piid(ai);
			if (activity.isQueue()) {
				Connection con = Database.getConnection();
				try {
					// The connection is this method's own and is closed in finally, even when the
					// helper throws.
					QueueMembersHelper.arriveInQueue(con, ai.getData(), piid.intValue());
				} finally {
					Database.close(con);
				}
			}
			if (activity.isReportEnabled() && ReportHelper.isReportEnabled()) {
				ReportHelper.fireEnteredEvent(processId, activityId, piid);
			}
			WorkflowAuditor auditor = WorkflowEngine.getInstance().getAuditor(processId);
			if (auditor != null) {
				// The auditor takes a handle, so the item is looked up again by the same key
				// through the remote home.
				auditor.stateArrivalNotification(factory.getActivityItemHome().findByPrimaryKey(pk).getHandle(),
						activityId, processId, fromActivityId, userId);
			}
			if (WorkflowStates.READY.equals(state)) {
				// The send only registers a commit callback; the engine sees the key only after
				// this transaction commits.
				factory.getWorkflowMessageSenderHome().create().send(pk);
			}
			return ai;
		} catch (AuditRollbackException e) {
			ctx.setRollbackOnly();
			throw e;
		} catch (WorkflowException e) {
			ctx.setRollbackOnly();
			throw e;
		} catch (Exception e) {
			// Any other failure becomes a system exception, which the container rolls back on its
			// own.
			throw new EJBException(e);
		}
	}

	public void leave(ActivityItemLocal ai) throws AuditRollbackException {
		try {
			String processId = ai.getWorkflowProcessId();
			String activityId = ai.getActivityId();
			Activity activity = WorkflowEngine.getInstance().getActivity(processId, activityId);
			// An activity no longer in the definitions skips the queue and report work, but its
			// row is still removed.
			if (activity != null) {
				Integer piid = piid(ai);
				if (activity.isQueue()) {
					Connection con = Database.getConnection();
					try {
						QueueMembersHelper.departQueue(con, ai.getData(), piid.intValue());
					} finally {
						Database.close(con);
					}
				}
				if (activity.isReportEnabled() && ReportHelper.isReportEnabled()) {
					ReportHelper.fireLeavedEvent(processId, activityId, piid);
				}
			}
			// Removal deletes the row and counts the item out of its state once the transaction
			// commits.
			ai.remove();
		} catch (AuditRollbackException e) {
			ctx.setRollbackOnly();
			throw e;
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	public void moveOn(ActivityItemLocal ai, String userId) throws WorkflowException, AuditRollbackException {
		String processId = ai.getWorkflowProcessId();
		String activityId = ai.getActivityId();
		int workitemId = ai.getWorkitemId();
		// Everything the arrival needs is read before leave, because the entity is removed there
		// and can't be read afterwards.
		int priority = ai.getData().priority;
		String next = activity(processId, activityId).getNext();
		leave(ai);
		// An empty next attribute means the workflow ends here for this item.
		if (next.length() > 0) {
			arrive(processId, next, workitemId, activityId, priority, userId);
			return;
		}
		try {
			LocalIpiWorkflowFactory factory = IpiWorkflowFactoryUtil.getFactory();
			// leave has already deleted this item within the transaction, so an empty result means
			// no other activity still holds the workitem; with several items of one workitem, only
			// the last to finish removes it.
			if (factory.getActivityItemLocalHome().findItem(workitemId).isEmpty()) {
				factory.getWorkitemLocalHome().findByPrimaryKey(new Integer(workitemId)).remove();
			}
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}
}
