package com.brarotro.workflow.engine;

import com.brarotro.workflow.TestServer;
import com.brarotro.workflow.remote.ActivityState;
import com.brarotro.workflow.remote.ActivityStateData;
import com.brarotro.workflow.remote.ActivityStateHome;
import com.brarotro.workflow.remote.ActivityStatePK;
import com.brarotro.workflow.remote.ActivityUserAudit;
import com.brarotro.workflow.remote.ActivityUserAuditHome;
import com.brarotro.workflow.remote.ActivityUserAuditPK;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.LocalIpiWorkflowFactory;
import com.brarotro.workflow.remote.WorkflowClientLocal;
import com.brarotro.workflow.remote.WorkflowStates;
import com.brarotro.workflow.remote.WorkflowStatus;
import com.brarotro.workflow.startup.WorkflowStartup;

import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.rmi.PortableRemoteObject;

import junit.framework.TestCase;

/**
 * Pausing and restarting the engine, and the counters it keeps, saves and loads.
 */
public class CountersTest extends TestCase {

	private LocalIpiWorkflowFactory factory;

	private WorkflowClientLocal client;

	protected void setUp() throws Exception {
		TestServer.loadJobs();
		factory = IpiWorkflowFactoryUtil.getFactory();
		client = factory.getWorkflowClientLocalHome().create();
	}

	private Callable movedOn(final Integer wid) {
		return new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(factory.getActivityItemLocalHome().findItemInActivity("Jobs", "Waiting",
						wid.intValue()).size() == 1);
			}
		};
	}

	private boolean stillInCheck(Integer wid) throws Exception {
		return factory.getActivityItemLocalHome().findItemInActivity("Jobs", "Check", wid.intValue()).size() == 1;
	}

	public void testStoppedProcessingHoldsItemsUntilStart() throws Exception {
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
		WorkflowEngine.reset();
		Thread.sleep(1500);
		assertTrue(stillInCheck(wid));
		st.startup(true);
		TestServer.await("the requeued item", movedOn(wid));
	}

	public void testCountersAreSavedLoadedAndTurnOver() throws Exception {
		WorkflowEngine engine = WorkflowEngine.getInstance2();
		Integer wid = client.createWorkitemLocal("Jobs", "Waiting", new HashMap(), null, null, 5).getWorkitemId();
		engine.countUser("Jobs", "Waiting", WorkflowStates.READY_MANUAL, "ann");
		ActivityStatePK pk = new ActivityStatePK("Waiting", WorkflowStates.READY_MANUAL, "Jobs");
		ActivityStateData live = (ActivityStateData) engine.getCurrentStatus().get(pk);
		assertTrue(live.getCurrentCount() >= 1);

		WorkflowStartup st = factory.getWorkflowStartupHome().create();
		st.shutdown();
		ActivityStateHome states = IpiWorkflowFactoryUtil.getRemoteFactory().getActivityStateHome();
		ActivityState saved = states.findByPrimaryKey(pk);
		assertEquals(live.getTotalCount(), saved.getTotalCount());
		assertEquals(live.getCurrentCount(), saved.getData().getCurrentCount());
		assertEquals(WorkflowStates.READY_MANUAL, saved.getItemState());
		assertEquals(1, states.findByWorkflowProcessIdAndActivityId("Jobs", "Waiting").size());
		assertEquals(1, factory.getActivityStateLocalHome().findByWorkflowProcessIdAndActivityId("Jobs", "Waiting")
				.size());
		ActivityUserAuditHome audits = IpiWorkflowFactoryUtil.getRemoteFactory().getActivityUserAuditHome();
		ActivityUserAudit audit = (ActivityUserAudit) PortableRemoteObject.narrow(audits
				.findByWorkflowProcessIdAndActivityIdAndUser("Jobs", "Waiting", "ann").iterator().next(),
				ActivityUserAudit.class);
		assertEquals(1, factory.getActivityUserAuditLocalHome().findByWorkflowProcessIdAndUser("Jobs", "ann").size());
		assertEquals(((ActivityStateData) engine.getUserCounters().get(new ActivityUserAuditPK("Waiting",
				WorkflowStates.READY_MANUAL, "Jobs", "ann"))).getTotalCount(), audit.getTotalCount());
		assertEquals("ann", audit.getData().getUser());

		engine.setCounters(new HashMap(), new HashMap());
		st.startup(true);
		ActivityStateData loaded = (ActivityStateData) engine.getCurrentStatus().get(pk);
		assertEquals(live.getTotalCount(), loaded.getTotalCount());
		assertEquals(live.getCurrentCount(), loaded.getCurrentCount());

		client.RemoveFromWorkflow(wid);
		assertEquals(live.getCurrentCount() - 1, loaded.getCurrentCount());
		engine.hour -= 24;
		ActivityStateData turned = (ActivityStateData) states.getCurrentStatus().get(pk);
		assertEquals(live.getHourlyCount(), turned.getLastHourlyCount());
		assertEquals(live.getDailyCount(), turned.getLastDailyCount());
		assertEquals(0, turned.getHourlyCount());
		assertEquals(0, turned.getDailyCount());
		assertEquals(live.getTotalCount(), turned.getTotalCount());
	}
}
