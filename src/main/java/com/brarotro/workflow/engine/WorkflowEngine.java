package com.brarotro.workflow.engine;

import com.brarotro.workflow.parser.Activity;
import com.brarotro.workflow.parser.WorkflowProcess;
import com.brarotro.workflow.parser.WorkflowProcesses;
import com.brarotro.workflow.remote.ActivityItemPK;
import com.brarotro.workflow.remote.ActivityStateData;
import com.brarotro.workflow.remote.ActivityStatePK;
import com.brarotro.workflow.remote.ActivityUserAuditPK;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.WorkflowAuditor;
import com.brarotro.workflow.remote.WorkflowPackageList;
import com.brarotro.workflow.remote.WorkflowStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;

import org.apache.log4j.Category;

/**
 * Holds the definitions and the counters, and runs the thread that hands each queued activity item
 * to the ActivityProcessor bean.
 */
public final class WorkflowEngine implements Runnable {

	private static Category log = Category.getInstance(WorkflowEngine.class);

	/**
	 * Created when the class loads; all callers share this one engine.
	 */
	private static final WorkflowEngine instance = new WorkflowEngine();

	/**
	 * Null until the startup bean sets the definitions; until then every lookup gives null.
	 */
	private volatile WorkflowProcesses processes = null;

	/**
	 * Unbounded, so enqueue never blocks. Holds ActivityItemPK.
	 */
	private final LinkedBlockingDeque queue = new LinkedBlockingDeque();

	/**
	 * run keeps looping only while this field still points at its own thread.
	 */
	private volatile Thread thread = null;

	/**
	 * ActivityStatePK -> ActivityStateData, and ActivityUserAuditPK -> ActivityStateData (the
	 * current count unused).
	 */
	private Map states = new HashMap();

	/**
	 * Guarded, like states, by the engine's monitor.
	 */
	private Map users = new HashMap();

	/**
	 * The local hour of the counts in the hourly and daily counters.
	 */
	long hour = hourNow();

	private WorkflowEngine() {
	}

	public static WorkflowEngine getInstance() {
		return instance;
	}

	/**
	 * True from start until stop is called.
	 */
	public static boolean isRunning() {
		return instance.thread != null;
	}

	/**
	 * Stops the engine and drops its queued messages.
	 */
	public static void reset() {
		// Cleared after the stop, so nothing queued before reset is processed on the next start.
		instance.stop();
		instance.queue.clear();
	}

	public void setProcesses(WorkflowProcesses processes) {
		this.processes = processes;
	}

	public WorkflowProcess getProcess(String id) {
		// Null while no definitions have been set.
		return processes == null ? null : processes.getProcess(id);
	}

	/**
	 * Null when the process or the activity is not defined.
	 */
	public Activity getActivity(String processId, String activityId) {
		WorkflowProcess process = getProcess(processId);
		return process == null ? null : process.getActivities().getValue(activityId);
	}

	/**
	 * Creates the named class, tried as given, then behind each package of WorkflowPackageList.
	 */
	public static Object newInstance(String className) throws Exception {
		try {
			return Class.forName(className).newInstance();
		} catch (ClassNotFoundException e) {
			// Packages are tried in the list's order, and the first one that has the class wins.
			for (Iterator it = WorkflowPackageList.packages.iterator(); it.hasNext();) {
				try {
					return Class.forName(it.next() + "." + className).newInstance();
				} catch (ClassNotFoundException e2) {
					// try the next package
				}
			}
			// With no match, the first ClassNotFoundException is thrown, naming the class as
			// given.
			throw e;
		}
	}

	/**
	 * A new instance of the process's auditor, or null when it has none.
	 */
	public WorkflowAuditor getAuditor(String processId) throws Exception {
		WorkflowProcess process = getProcess(processId);
		// An empty auditor attribute means none. Every call creates a fresh auditor instance.
		if (process == null || process.getConfig().getAuditor().length() == 0) {
			return null;
		}
		return (WorkflowAuditor) newInstance(process.getConfig().getAuditor());
	}

	public synchronized void start() {
		// A second start while the thread runs does nothing.
		if (thread == null) {
			thread = new Thread(this, "WorkflowEngine");
			// Daemon, so the thread never keeps the JVM alive.
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Stops the thread, letting it finish the message in hand.
	 */
	public void stop() {
		Thread running;
		synchronized (this) {
			// Clearing the field ends run's loop. It is done under the lock, so start cannot
			// interleave with it.
			running = thread;
			thread = null;
		}
		// Never joined from the engine thread itself, which would wait on itself. The join waits
		// at most 30 seconds.
		if (running != null && running != Thread.currentThread()) {
			try {
				running.join(30000);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that the catch cleared.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Runs the task once the caller's transaction commits, and drops it when that rolls back.
	 */
	public static void afterCommit(final Runnable task) {
		try {
			InitialContext ic = new InitialContext();
			try {
				// Must run inside a transaction, since the registry accepts a synchronization only
				// for an active one.
				TransactionSynchronizationRegistry registry = (TransactionSynchronizationRegistry) ic
						.lookup("java:comp/TransactionSynchronizationRegistry");
				registry.registerInterposedSynchronization(new Synchronization() {
					public void beforeCompletion() {
					}

					// Called after both commit and rollback; any status but committed drops the
					// task.
					public void afterCompletion(int status) {
						if (status == Status.STATUS_COMMITTED) {
							task.run();
						}
					}
				});
			} finally {
				ic.close();
			}
		} catch (NamingException e) {
			throw new EJBException(e);
		}
	}

	/**
	 * Queues an activity item for processing; the WorkflowMessageSender bean calls it once the
	 * sender's transaction has committed.
	 */
	public void enqueue(ActivityItemPK pk) {
		queue.add(pk);
	}

	public void run() {
		// Loops until stop clears or replaces the thread field.
		while (thread == Thread.currentThread()) {
			try {
				// The one-second poll lets an idle loop notice stop within about a second.
				ActivityItemPK pk = (ActivityItemPK) queue.poll(1, TimeUnit.SECONDS);
				if (pk == null) {
					continue;
				}
				if (!WorkflowStatus.isMessageProcessingRunning()) {
					// held until message processing starts again
					queue.addFirst(pk);
					// The held item stays first in line while the loop waits to check again.
					WorkflowStatus.waitForStart(1);
					continue;
				}
				// A fresh processor bean for each item. A failure is logged and the loop goes on,
				// without requeueing the item.
				IpiWorkflowFactoryUtil.getFactory().getActivityProcessorHome().create().process(pk);
			} catch (Exception e) {
				log.error("Workflow message not processed: " + e.getMessage(), e);
			}
		}
	}

	private static long hourNow() {
		long now = System.currentTimeMillis();
		// The zone offset for that instant is added before dividing by 3,600,000 ms. E.g.
		// 7,200,000 ms at UTC+1 gives (7,200,000 + 3,600,000) / 3,600,000 = 3.
		return (now + TimeZone.getDefault().getOffset(now)) / 3600000L;
	}

	/**
	 * Moves the hourly and daily counts to the last-period ones when the hour or day has turned.
	 */
	private void turnOver() {
		long now = hourNow();
		// Counts turn over only when the hour changes. Every counter read calls this first.
		if (now == hour) {
			return;
		}
		// A local day is hour / 24, so going from hour 47 to 48 starts a new day, while 46 to 47
		// does not.
		boolean newDay = now / 24 != hour / 24;
		hour = now;
		Map[] maps = { states, users };
		for (int i = 0; i < maps.length; i++) {
			for (Iterator it = maps[i].values().iterator(); it.hasNext();) {
				ActivityStateData d = (ActivityStateData) it.next();
				d.setLastHourlyCount(d.getHourlyCount());
				d.setHourlyCount(0);
				if (newDay) {
					d.setLastDailyCount(d.getDailyCount());
					d.setDailyCount(0);
				}
			}
		}
	}

	/**
	 * Called only under the engine's lock. Counts are turned over before one is read or created.
	 */
	private ActivityStateData counter(Map map, Object pk) {
		turnOver();
		ActivityStateData d = (ActivityStateData) map.get(pk);
		if (d == null) {
			d = new ActivityStateData();
			// Created with zero counts on first use.
			map.put(pk, d);
		}
		return d;
	}

	private static void add(ActivityStateData d) {
		d.setTotalCount(d.getTotalCount() + 1);
		d.setHourlyCount(d.getHourlyCount() + 1);
		d.setDailyCount(d.getDailyCount() + 1);
	}

	/**
	 * Counts an item in, once the caller's transaction commits: current, total, hourly and daily
	 * counts go up by one.
	 */
	public void countIn(final String processId, final String activityId, final String state) {
		afterCommit(new Runnable() {
			public void run() {
				synchronized (WorkflowEngine.this) {
					ActivityStatePK pk = new ActivityStatePK(activityId, state, processId);
					ActivityStateData d = counter(states, pk);
					d.setWorkflowProcessId(processId);
					d.setActivityId(activityId);
					d.setState(state);
					// The current count goes up only here; add handles total, hourly and daily.
					d.setCurrentCount(d.getCurrentCount() + 1);
					add(d);
				}
			}
		});
	}

	/**
	 * Counts an item out, once the caller's transaction commits: the current count goes down by
	 * one.
	 */
	public void countOut(final String processId, final String activityId, final String state) {
		afterCommit(new Runnable() {
			public void run() {
				synchronized (WorkflowEngine.this) {
					// With no counter yet, one is created and its current count becomes -1.
					ActivityStateData d = counter(states, new ActivityStatePK(activityId, state, processId));
					d.setCurrentCount(d.getCurrentCount() - 1);
				}
			}
		});
	}

	/**
	 * Counts an item completed by a user, once the caller's transaction commits.
	 */
	public void countUser(final String processId, final String activityId, final String state,
			final String user) {
		afterCommit(new Runnable() {
			public void run() {
				synchronized (WorkflowEngine.this) {
					// Each call adds one to total, hourly and daily; the current count stays
					// unused.
					add(counter(users, new ActivityUserAuditPK(activityId, state, processId, user)));
				}
			}
		});
	}

	/**
	 * Drops the live counter of that ActivityStatePK or ActivityUserAuditPK once the caller's
	 * transaction commits.
	 */
	public void dropCounter(final Object pk) {
		afterCommit(new Runnable() {
			public void run() {
				synchronized (WorkflowEngine.this) {
					// The key is removed from both maps; only the map of its type can hold it.
					states.remove(pk);
					users.remove(pk);
				}
			}
		});
	}

	/**
	 * The live counters, ActivityStatePK -> ActivityStateData.
	 */
	public synchronized Map getCurrentStatus() {
		turnOver();
		// A shallow copy: the map is new, but the ActivityStateData values are the live ones.
		return new HashMap(states);
	}

	/**
	 * The user counters, ActivityUserAuditPK -> ActivityStateData.
	 */
	public synchronized Map getUserCounters() {
		turnOver();
		return new HashMap(users);
	}

	public synchronized void setCounters(Map states, Map users) {
		// The given maps are used as they are. hour is not reset, so loaded hourly and daily
		// counts turn over at the next hour change.
		this.states = states;
		this.users = users;
	}
}
