/*
 * Checks two things on the Jobs process. First, a stopped or shut-down engine holds items at Check
 * and moves them on once started again. Second, the counters the engine keeps per activity state
 * and per user agree with their entities, survive a shutdown, turn over with the hour and vanish
 * with their entities. setUp restarts the engine on the Jobs definitions before every test, so
 * items and counters of earlier tests may still exist. The checks therefore compare with values
 * read at the start of each test, not with fixed numbers.
 */
package com.brarotro.workflow.engine;

import com.brarotro.workflow.TestAuditor;
import com.brarotro.workflow.TestServer;
import com.brarotro.workflow.remote.ActivityItem;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.ActivityState;
import com.brarotro.workflow.remote.ActivityStateData;
import com.brarotro.workflow.remote.ActivityStateHome;
import com.brarotro.workflow.remote.ActivityStatePK;
import com.brarotro.workflow.remote.ActivityUserAudit;
import com.brarotro.workflow.remote.ActivityUserAuditHome;
import com.brarotro.workflow.remote.ActivityUserAuditPK;
import com.brarotro.workflow.remote.AuditRollbackException;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.LocalIpiWorkflowFactory;
import com.brarotro.workflow.remote.WorkflowClientLocal;
import com.brarotro.workflow.remote.WorkflowStates;
import com.brarotro.workflow.remote.WorkflowStatus;
import com.brarotro.workflow.startup.WorkflowStartup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.ejb.ObjectNotFoundException;
import javax.rmi.PortableRemoteObject;

import junit.framework.TestCase;

/**
 * Pausing and restarting the engine, and the counters it keeps, saves, loads and drops.
 */
public class CountersTest extends TestCase {

	private LocalIpiWorkflowFactory factory;

	private WorkflowClientLocal client;

	/**
	 * loadJobs also sets TestAuditor.refuse back to false, so a test that ended with the auditor
	 * refusing does not spoil the next one.
	 */
	protected void setUp() throws Exception {
		TestServer.loadJobs();
		factory = IpiWorkflowFactoryUtil.getFactory();
		client = factory.getWorkflowClientLocalHome().create();
	}

	/**
	 * Poll condition for TestServer.await, which calls it every 100 ms, up to 200 times: true once
	 * the workitem has exactly one item in Waiting, where the engine moves Check items.
	 */
	private Callable movedOn(final Integer wid) {
		return new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(factory.getActivityItemLocalHome().findItemInActivity("Jobs", "Waiting",
						wid.intValue()).size() == 1);
			}
		};
	}

	/**
	 * Read once, not polled: the tests call it after a fixed sleep to show that the item was not
	 * moved.
	 */
	private boolean stillInCheck(Integer wid) throws Exception {
		return factory.getActivityItemLocalHome().findItemInActivity("Jobs", "Check", wid.intValue()).size() == 1;
	}

	public void testStoppedProcessingHoldsItemsUntilStart() throws Exception {
		// While processing is stopped the new Check item must stay where it is; start sits in
		// finally so a failed assertion never leaves the engine stopped for later tests.
		WorkflowStatus.stop();
		Integer wid;
		try {
			wid = client.createWorkitemLocal("Jobs", "Check", new HashMap(), null, null, 5).getWorkitemId();
			Thread.sleep(2500);
			assertTrue(stillInCheck(wid));
		} finally {
			WorkflowStatus.start();
		}
		TestServer.await("the held item", movedOn(wid));
	}

	public void testStartupRequeuesItemsLeftReady() throws Exception {
		WorkflowStartup st = factory.getWorkflowStartupHome().create();
		st.shutdown();
		Integer wid = client.createWorkitemLocal("Jobs", "Check", new HashMap(), null, null, 5).getWorkitemId();
		// The item is created while the engine is shut down, and the engine is reset after that,
		// so the move awaited at the end has to come from startup(true) picking up the item left
		// at Check.
		WorkflowEngine.reset();
		Thread.sleep(1500);
		assertTrue(stillInCheck(wid));
		st.startup(true);
		TestServer.await("the requeued item", movedOn(wid));
	}

	/**
	 * {current, total} of the engine's live entry for that activity and state, or {0, 0} while the
	 * engine holds no entry for it.
	 */
	private static int[] counts(ActivityStatePK pk) {
		ActivityStateData d = (ActivityStateData) WorkflowEngine.getInstance().getCurrentStatus().get(pk);
		return d == null ? new int[2] : new int[] { d.getCurrentCount(), d.getTotalCount() };
	}

	private static int completed(ActivityUserAuditPK pk) {
		ActivityStateData d = (ActivityStateData) WorkflowEngine.getInstance().getUserCounters().get(pk);
		return d == null ? 0 : d.getTotalCount();
	}

	/**
	 * Starts processing on the workitem's single Waiting item, which gives it the lock user that
	 * the tests use as the user in the audit key.
	 */
	private ActivityItemLocal lockedAtWaiting(Integer wid) throws Exception {
		ActivityItemLocal ai = (ActivityItemLocal) factory.getActivityItemLocalHome().findItemInActivity("Jobs",
				"Waiting", wid.intValue()).iterator().next();
		client.initiateProcessing(ai);
		return ai;
	}

	public void testEntitiesShowTheLiveCountersWhichAreSavedLoadedAndTurnOver() throws Exception {
		WorkflowEngine engine = WorkflowEngine.getInstance();
		ActivityItemLocal ai = lockedAtWaiting(client.createWorkitemLocal("Jobs", "Waiting", new HashMap(), null,
				null, 5).getWorkitemId());
		ActivityUserAuditPK audit = new ActivityUserAuditPK("Waiting", WorkflowStates.READY_MANUAL, "Jobs",
				ai.getLockUser());
		client.completeProcessing(ai);
		ActivityStatePK pk = new ActivityStatePK("Waiting", WorkflowStates.READY_MANUAL, "Jobs");
		// live is the engine's own object, kept as the reference for the checks after the counter
		// maps are replaced and reloaded below.
		ActivityStateData live = (ActivityStateData) engine.getCurrentStatus().get(pk);
		ActivityStateHome states = IpiWorkflowFactoryUtil.getRemoteFactory().getActivityStateHome();
		ActivityState entity = states.findByPrimaryKey(pk);
		assertEquals(live.getTotalCount(), entity.getTotalCount());
		assertEquals(live.getCurrentCount(), entity.getData().getCurrentCount());
		assertEquals(WorkflowStates.READY_MANUAL, entity.getItemState());
		assertEquals(1, states.findByWorkflowProcessIdAndActivityId("Jobs", "Waiting").size());
		assertEquals(1, factory.getActivityStateLocalHome().findByWorkflowProcessIdAndActivityId("Jobs", "Waiting")
				.size());
		ActivityUserAuditHome audits = IpiWorkflowFactoryUtil.getRemoteFactory().getActivityUserAuditHome();
		ActivityUserAudit user = (ActivityUserAudit) PortableRemoteObject.narrow(audits
				.findByWorkflowProcessIdAndActivityIdAndUser("Jobs", "Waiting", audit.user).iterator().next(),
				ActivityUserAudit.class);
		assertEquals(1, factory.getActivityUserAuditLocalHome().findByWorkflowProcessIdAndUser("Jobs", audit.user)
				.size());
		int userTotal = completed(audit);
		assertEquals(userTotal, user.getTotalCount());
		assertEquals(audit.user, user.getData().getUser());

		WorkflowStartup st = factory.getWorkflowStartupHome().create();
		st.shutdown();
		// Emptying both counter maps between shutdown and startup means every value read
		// afterwards must come from what startup loads, so matching live shows the counters were
		// saved and read back.
		engine.setCounters(new HashMap(), new HashMap());
		st.startup(true);
		ActivityStateData loaded = (ActivityStateData) engine.getCurrentStatus().get(pk);
		assertEquals(live.getTotalCount(), loaded.getTotalCount());
		assertEquals(live.getCurrentCount(), loaded.getCurrentCount());
		assertEquals(userTotal, completed(audit));

		// Moving the engine's hour back 24 makes the next status read see a new hour and a new
		// day. For example, hourly 3 and daily 5 become last hourly 3 and last daily 5, with
		// hourly and daily back at 0 and the total kept.
		engine.hour -= 24;
		ActivityStateData turned = (ActivityStateData) states.getCurrentStatus().get(pk);
		assertEquals(live.getHourlyCount(), turned.getLastHourlyCount());
		assertEquals(live.getDailyCount(), turned.getLastDailyCount());
		assertEquals(0, turned.getHourlyCount());
		assertEquals(0, turned.getDailyCount());
		assertEquals(live.getTotalCount(), turned.getTotalCount());

		// Removing the entities must also drop the engine's matching in-memory entries; the
		// finders then throw ObjectNotFoundException, and the empty catches are the passing path.
		entity.remove();
		audits.remove(audit);
		assertFalse(engine.getCurrentStatus().containsKey(pk));
		assertFalse(engine.getUserCounters().containsKey(audit));
		try {
			states.findByPrimaryKey(pk);
			fail("the removed ActivityState is gone");
		} catch (ObjectNotFoundException e) {
		}
		try {
			audits.findByPrimaryKey(audit);
			fail("the removed ActivityUserAudit is gone");
		} catch (ObjectNotFoundException e) {
		}
	}

	public void testRefusedMoveLeavesTheCountsAsTheyWere() throws Exception {
		ActivityItemLocal ai = lockedAtWaiting(client.createWorkitemLocal("Jobs", "Waiting", new HashMap(), null,
				null, 5).getWorkitemId());
		ActivityUserAuditPK audit = new ActivityUserAuditPK("Waiting", WorkflowStates.READY_MANUAL, "Jobs",
				ai.getLockUser());
		ActivityStatePK waiting = new ActivityStatePK("Waiting", WorkflowStates.READY_MANUAL, "Jobs");
		ActivityStatePK done = new ActivityStatePK("Done", WorkflowStates.READY_MANUAL, "Jobs");
		int[] before = counts(waiting);
		int doneBefore = counts(done)[1];
		int completedBefore = completed(audit);
		// With refuse set, the auditor rejects the arrival at Done, so completeProcessing throws
		// and the item stays READY_MANUAL; finally resets refuse before the counts are compared.
		TestAuditor.refuse = true;
		try {
			client.completeProcessing(ai);
			fail("the auditor refuses the arrival at Done");
		} catch (AuditRollbackException e) {
			assertEquals(WorkflowStates.READY_MANUAL, ai.getState());
		} finally {
			TestAuditor.refuse = false;
		}
		assertTrue(Arrays.equals(before, counts(waiting)));
		assertEquals(doneBefore, counts(done)[1]);
		assertEquals(completedBefore, completed(audit));
	}

	/**
	 * An item made straight through the home, not by a transition, is counted into Done on
	 * creation and counted out when its manual move takes it out of the workflow.
	 */
	public void testHomeMadeItemIsCountedInAndOutOnce() throws Exception {
		ActivityStatePK done = new ActivityStatePK("Done", WorkflowStates.READY_MANUAL, "Jobs");
		int[] before = counts(done);
		int wid = factory.getWorkitemLocalHome().create(new HashMap(), null, null).getWorkitemId().intValue();
		ActivityItem ai = IpiWorkflowFactoryUtil.getRemoteFactory().getActivityItemHome().create("Done", "Jobs", wid,
				"", 5, WorkflowStates.READY_MANUAL);
		// Example: with Done at {2, 7} beforehand, creation gives {3, 8} and the move gives {2,
		// 8}. The total keeps the one arrival and the current count drops it, with neither step
		// counting twice.
		assertTrue(Arrays.equals(new int[] { before[0] + 1, before[1] + 1 }, counts(done)));
		ai.processManualMove();
		assertTrue(Arrays.equals(new int[] { before[0], before[1] + 1 }, counts(done)));
	}
}
