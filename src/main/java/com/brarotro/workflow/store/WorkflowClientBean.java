/*
 * Implements the workflow client operations on top of the factory's homes and the transition
 * handler. Most remote overloads turn the remote item into its local bean and delegate. Lists come
 * from the activity item finders by process, optional activity and state; completion first records
 * a count for the lock user in the engine, then moves the item on; removal makes every item leave
 * before its queue rows and workitem go. Failures a caller can act on become WorkflowException,
 * other failures become EJBException, which the container treats as a system exception.
 */
package com.brarotro.workflow.store;

import com.brarotro.tools.perf.Monitor;
import com.brarotro.workflow.engine.TransitionHandler;
import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.remote.ActivityItem;
import com.brarotro.workflow.remote.ActivityItemData;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.ActivityItemLocalHome;
import com.brarotro.workflow.remote.ActivityItemPK;
import com.brarotro.workflow.remote.AuditRollbackException;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.LocalIpiWorkflowFactory;
import com.brarotro.workflow.remote.QueueMembersHelper;
import com.brarotro.workflow.remote.WorkflowClient;
import com.brarotro.workflow.remote.WorkflowException;
import com.brarotro.workflow.remote.WorkflowStates;
import com.brarotro.workflow.remote.Workitem;
import com.brarotro.workflow.remote.WorkitemLocal;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.ejb.ObjectNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Category;

/**
 * The client API, remote and local: creates workitems, lists, locks and completes activity items,
 * removes workitems, and reports errors and statistics.
 */
public class WorkflowClientBean extends SessionBeanSupport {

	/**
	 * Default log4j category for doCheck when the params name no other.
	 */
	private static Category log = Category.getInstance(WorkflowClientBean.class);

	/**
	 * getFactory is called anew each time; any failure to obtain the factory becomes an
	 * EJBException.
	 */
	private static LocalIpiWorkflowFactory factory() {
		try {
			return IpiWorkflowFactoryUtil.getFactory();
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	/**
	 * Bridges a remote item to its local bean through the shared primary key; a RemoteException
	 * while reading the key becomes a WorkflowException, and a missing item fails inside
	 * getActivityItemLocal.
	 */
	private ActivityItemLocal local(ActivityItem ai) throws WorkflowException {
		try {
			return getActivityItemLocal((ActivityItemPK) ai.getPrimaryKey());
		} catch (java.rmi.RemoteException e) {
			throw new WorkflowException(e);
		}
	}

	// ---- creation

	public Handle createWorkitem(String processId, String activityId, Map params, String userId, Integer parentId,
			int priority) throws WorkflowException {
		// The workitem is created and routed locally first, then found again through the remote
		// home so that a serializable Handle can be returned; any failure of that second step is
		// an EJBException.
		WorkitemLocal wi = createWorkitemLocal(processId, activityId, params, userId, parentId, priority);
		try {
			return factory().getWorkitemHome().findByPrimaryKey(wi.getWorkitemId()).getHandle();
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	/**
	 * The parent id becomes the workitem's remote id; the user is handed to the auditor. An unknown
	 * process or activity rolls the workitem back.
	 */
	public WorkitemLocal createWorkitemLocal(String processName, String activityId, Map props, String userId,
			Integer parentId, int priority) throws WorkflowException {
		try {
			// The workitem must exist before arrive, which is given its numeric id along with an
			// empty string, the priority and the user.
			WorkitemLocal wi = factory().getWorkitemLocalHome().create(props, null, parentId);
			factory().getTransitionHandlerHome().create().arrive(processName, activityId,
					wi.getWorkitemId().intValue(), "", priority, userId);
			return wi;
		} catch (WorkflowException e) {
			throw e;
		} catch (AuditRollbackException e) {
			throw new WorkflowException(e);
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	// ---- lists

	private static Collection find(String processId, String activityId, String state) throws WorkflowException {
		try {
			ActivityItemLocalHome home = factory().getActivityItemLocalHome();
			// A null activity selects the process-wide finder, so one state can be listed for a
			// whole process or for a single activity.
			return activityId == null ? home.findItemsInProcessInState(processId, state)
					: home.findItemsInActivityInState(processId, activityId, state);
		} catch (FinderException e) {
			throw new WorkflowException(e);
		}
	}

	/**
	 * Handles of the remote items.
	 */
	private static List handles(String processId, String activityId, String state) throws WorkflowException {
		List list = new ArrayList();
		for (Iterator it = find(processId, activityId, state).iterator(); it.hasNext();) {
			ActivityItemPK pk = (ActivityItemPK) ((ActivityItemLocal) it.next()).getPrimaryKey();
			try {
				list.add(factory().getActivityItemHome().findByPrimaryKey(pk).getHandle());
			} catch (ObjectNotFoundException e) {
				// it has left meanwhile
			} catch (Exception e) {
				throw new WorkflowException(e);
			}
		}
		return list;
	}

	/**
	 * ActivityItemData of the local items, each with its pk and local item set.
	 */
	private static List datas(String processId, String activityId, String state) throws WorkflowException {
		List list = new ArrayList();
		for (Iterator it = find(processId, activityId, state).iterator(); it.hasNext();) {
			ActivityItemLocal ai = (ActivityItemLocal) it.next();
			ActivityItemData data = ai.getData();
			// The data is returned with the local bean set on it, so the caller holds both the
			// values and the item they came from.
			data.setLocalItem(ai);
			list.add(data);
		}
		return list;
	}

	/**
	 * Items in state READY_MANUAL as remote handles; the Local variants below return the same
	 * selections as data objects.
	 */
	public List getWorkListForActivity(String processId, String activityId) throws WorkflowException {
		return handles(processId, activityId, WorkflowStates.READY_MANUAL);
	}

	public List getErrorListForActivity(String processId, String activityId) throws WorkflowException {
		return handles(processId, activityId, WorkflowStates.ERROR);
	}

	public List getErrorListForProcess(String processId) throws WorkflowException {
		return handles(processId, null, WorkflowStates.ERROR);
	}

	public List getInboundListForActivity(String processId, String activityId) throws WorkflowException {
		return handles(processId, activityId, WorkflowStates.INBOUND);
	}

	public List getOutboundListForActivity(String processId, String activityId) throws WorkflowException {
		return handles(processId, activityId, WorkflowStates.OUTBOUND);
	}

	public List getWorkListForActivityLocal(String proc, String activ) throws WorkflowException {
		return datas(proc, activ, WorkflowStates.READY_MANUAL);
	}

	public List getErrorListForActivityLocal(String proc, String activ) throws WorkflowException {
		return datas(proc, activ, WorkflowStates.ERROR);
	}

	public List getErrorListForProcessLocal(String proc) throws WorkflowException {
		return datas(proc, null, WorkflowStates.ERROR);
	}

	public List getInboundListForActivityLocal(String proc, String activ) throws WorkflowException {
		return datas(proc, activ, WorkflowStates.INBOUND);
	}

	public List getOutboundListForActivityLocal(String proc, String activ) throws WorkflowException {
		return datas(proc, activ, WorkflowStates.OUTBOUND);
	}

	// ---- processing

	public void initiateProcessing(ActivityItem ai) throws WorkflowException {
		initiateProcessing(local(ai));
	}

	/**
	 * Locking is left entirely to the item bean; the remote overload above only converts to the
	 * local view first.
	 */
	public void initiateProcessing(ActivityItemLocal activityItem) throws WorkflowException {
		activityItem.lock();
	}

	public void cancelProcessing(ActivityItem ai) throws WorkflowException {
		cancelProcessing(local(ai));
	}

	public void cancelProcessing(ActivityItemLocal activityItem) throws WorkflowException {
		activityItem.unlock();
	}

	/**
	 * Counts the item for its lock user, then moves it on through processManualMove.
	 */
	public void completeProcessing(ActivityItem ai) throws WorkflowException, AuditRollbackException {
		// The count is taken first, with the lock user the item has before it moves; an exception
		// from the move is rethrown as is when it is a WorkflowException or
		// AuditRollbackException, and wrapped otherwise.
		countCompletion(local(ai));
		try {
			ai.processManualMove();
		} catch (WorkflowException e) {
			throw e;
		} catch (AuditRollbackException e) {
			throw e;
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	/**
	 * Counts the item for its lock user, then moves it on.
	 */
	public void completeProcessing(ActivityItemLocal activityItem) throws WorkflowException, AuditRollbackException {
		countCompletion(activityItem);
		try {
			// A new transition handler is created for each call and given the item's lock user;
			// failing to create it is an EJBException.
			factory().getTransitionHandlerHome().create().moveOn(activityItem, activityItem.getLockUser());
		} catch (CreateException e) {
			throw new EJBException(e);
		}
	}

	private static void countCompletion(ActivityItemLocal ai) {
		// Records one completion in the engine under the item's process, activity, state and lock
		// user.
		WorkflowEngine.getInstance().countUser(ai.getWorkflowProcessId(), ai.getActivityId(), ai.getState(),
				ai.getLockUser());
	}

	// ---- items and workitems

	/**
	 * The key from the text of ActivityItemPK.toString().
	 */
	private static ActivityItemPK key(String text) throws WorkflowException {
		try {
			// Splitting with limit -1 keeps trailing empty fields, so "a.b.c.7" gives the
			// constructor b, 7, c and a, while "a.b.c." fails on its empty fourth part; fewer than
			// four parts or a non-number there raise a RuntimeException, reported as a
			// WorkflowException, and parts after the fourth are ignored.
			String[] parts = text.split("\\.", -1);
			return new ActivityItemPK(parts[1], Integer.parseInt(parts[3]), parts[2], parts[0]);
		} catch (RuntimeException e) {
			throw new WorkflowException("Not an activity item key: " + text);
		}
	}

	public ActivityItem getActivityItem(String primaryKey) throws WorkflowException {
		return getActivityItem(key(primaryKey));
	}

	public ActivityItem getActivityItem(ActivityItemPK primaryKey) throws WorkflowException {
		try {
			return factory().getActivityItemHome().findByPrimaryKey(primaryKey);
		} catch (Exception e) {
			throw new WorkflowException(e);
		}
	}

	public ActivityItemLocal getActivityItemLocal(String primaryKey) throws WorkflowException {
		return getActivityItemLocal(key(primaryKey));
	}

	public ActivityItemLocal getActivityItemLocal(ActivityItemPK primaryKey) throws WorkflowException {
		try {
			return factory().getActivityItemLocalHome().findByPrimaryKey(primaryKey);
		} catch (FinderException e) {
			throw new WorkflowException(e);
		}
	}

	public void RemoveFromWorkflow(Workitem item) throws WorkflowException, AuditRollbackException {
		try {
			RemoveFromWorkflow(item.getWorkitemId());
		} catch (java.rmi.RemoteException e) {
			throw new WorkflowException(e);
		}
	}

	public void RemoveFromWorkflow(WorkitemLocal wiRef) throws WorkflowException, AuditRollbackException {
		RemoveFromWorkflow(wiRef.getWorkitemId());
	}

	/**
	 * Every activity item of the workitem leaves, its queue rows go, and the workitem is removed.
	 */
	public void RemoveFromWorkflow(Integer workitemId) throws WorkflowException, AuditRollbackException {
		try {
			WorkitemLocal wi = factory().getWorkitemLocalHome().findByPrimaryKey(workitemId);
			TransitionHandler handler = factory().getTransitionHandlerHome().create();
			// One handler serves all items of the workitem; every item leaves before the queue
			// rows and the workitem are removed.
			Iterator it = factory().getActivityItemLocalHome().findItem(workitemId.intValue()).iterator();
			while (it.hasNext()) {
				handler.leave((ActivityItemLocal) it.next());
			}
			Connection con = Database.getConnection();
			try {
				// The queue rows are removed by the workitem's remote id, read before wi.remove();
				// the connection is closed in finally even if the removal fails.
				QueueMembersHelper.removeProductInstance(con, wi.getData().getRemoteId().intValue());
			} finally {
				Database.close(con);
			}
			wi.remove();
		} catch (AuditRollbackException e) {
			throw e;
		} catch (FinderException e) {
			throw new WorkflowException(e);
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	public boolean WorkitemExists(Integer workitemId) throws WorkflowException {
		try {
			factory().getWorkitemLocalHome().findByPrimaryKey(workitemId);
			return true;
		} catch (ObjectNotFoundException e) {
			return false;
		} catch (FinderException e) {
			throw new WorkflowException(e);
		}
	}

	// ---- errors

	/**
	 * One line per item in ERROR, of the processes whose ids are keys of the map, or of every
	 * process when it is empty.
	 */
	public ArrayList getAllErrors(HashMap map) {
		ArrayList lines = new ArrayList();
		try {
			Iterator it = factory().getActivityItemLocalHome().findItemsInState(WorkflowStates.ERROR).iterator();
			while (it.hasNext()) {
				ActivityItemData data = ((ActivityItemLocal) it.next()).getData();
				// Only the map's keys are read, as process ids; its values are ignored. Each
				// matching item gives a line of "Item ", its key, " in error since " and its
				// enqueue time.
				if (map.isEmpty() || map.containsKey(data.workflowProcessId)) {
					lines.add("Item " + data.pk + " in error since " + data.enqueueTime);
				}
			}
		} catch (FinderException e) {
			throw new EJBException(e);
		}
		return lines;
	}

	/**
	 * Logs and mails the errors as the STATUS_ keys of the params map say.
	 */
	public void doCheck(Object params) {
		Map p = (Map) params;
		// An empty map asks for the errors of every process; with none found the method returns
		// before reading any params.
		ArrayList errors = getAllErrors(new HashMap());
		if (errors.isEmpty()) {
			return;
		}
		// A flag must be exactly the string "true"; any other value, null included, leaves that
		// channel off.
		if ("true".equals(p.get(WorkflowClient.STATUS_LOG_ON))) {
			String where = (String) p.get(WorkflowClient.STATUS_LOG_WHERE);
			Category category = where == null ? log : Category.getInstance(where);
			for (Iterator it = errors.iterator(); it.hasNext();) {
				category.error(it.next());
			}
		}
		if ("true".equals(p.get(WorkflowClient.STATUS_EMAIL_ON))) {
			StringBuffer text = new StringBuffer();
			for (Iterator it = errors.iterator(); it.hasNext();) {
				text.append(it.next()).append('\n');
			}
			try {
				// The mail session is built from the JVM's system properties, so settings such as
				// the mail host come from there; any failure while composing or sending is thrown
				// as EJBException.
				MimeMessage msg = new MimeMessage(Session.getInstance(System.getProperties()));
				msg.setFrom(new InternetAddress((String) p.get(WorkflowClient.STATUS_EMAIL_FROM)));
				recipients(msg, Message.RecipientType.TO, p.get(WorkflowClient.STATUS_EMAIL_TO));
				recipients(msg, Message.RecipientType.CC, p.get(WorkflowClient.STATUS_EMAIL_CC));
				recipients(msg, Message.RecipientType.BCC, p.get(WorkflowClient.STATUS_EMAIL_BCC));
				msg.setSubject((String) p.get(WorkflowClient.STATUS_EMAIL_SUBJECT));
				msg.setText(text.toString());
				Transport.send(msg);
			} catch (Exception e) {
				throw new EJBException(e);
			}
		}
	}

	private static void recipients(MimeMessage msg, Message.RecipientType type, Object addresses)
			throws MessagingException {
		// A null or empty value leaves that recipient type unset; otherwise the string is parsed
		// as a comma-separated address list.
		if (addresses != null && ((String) addresses).length() > 0) {
			msg.setRecipients(type, InternetAddress.parse((String) addresses));
		}
	}

	// ---- statistics

	public String getStats(boolean clear) {
		// The statistics calls only delegate to the static methods of Monitor; this bean keeps no
		// statistics state of its own.
		return Monitor.getStats(clear);
	}

	public void resetStats() {
		Monitor.reset();
	}

	public void setStatEnabled(boolean value) {
		Monitor.setEnabled(value);
	}

	public boolean isStatEnabled() {
		return Monitor.isEnabled();
	}

	public void resetLogStats() {
		// Deletes every row of WF_RAW_STATISTICS through Database.update, apart from the Monitor
		// counters above.
		Database.update("DELETE FROM WF_RAW_STATISTICS");
	}
}
