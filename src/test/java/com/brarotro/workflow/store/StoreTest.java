/*
 * Exercises the workitem and activity item entities through the remote and local homes. It covers
 * workitem data and remote handles, the activity item finders and their order, item states and
 * locks, the data object of a live and a removed item, and running a JUnit class inside the bean.
 * Apart from setUp, the tests use their own process names such as Store, Data and Junit, away from
 * the Jobs items.
 */
package com.brarotro.workflow.store;

import com.brarotro.workflow.TestServer;
import com.brarotro.workflow.remote.ActivityItem;
import com.brarotro.workflow.remote.ActivityItemData;
import com.brarotro.workflow.remote.ActivityItemHome;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.ActivityItemLocalHome;
import com.brarotro.workflow.remote.ActivityItemPK;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.WorkflowException;
import com.brarotro.workflow.remote.WorkflowStates;
import com.brarotro.workflow.remote.WorkflowTester;
import com.brarotro.workflow.remote.Workitem;
import com.brarotro.workflow.remote.WorkitemData;
import com.brarotro.workflow.remote.WorkitemHome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.rmi.PortableRemoteObject;

import junit.framework.TestCase;

/**
 * The workitem and activity item entities, through the factories' homes.
 */
public class StoreTest extends TestCase {

	protected void setUp() throws Exception {
		TestServer.loadJobs();
	}

	private static int newWorkitem() throws Exception {
		return IpiWorkflowFactoryUtil.getFactory().getWorkitemLocalHome().create(new HashMap(), null, null)
				.getWorkitemId().intValue();
	}

	/**
	 * Finders return remote or local objects; reducing both kinds to primary keys lets lists be
	 * compared with equals, order included.
	 */
	private static List keys(Collection items) throws Exception {
		List keys = new ArrayList();
		for (Iterator it = items.iterator(); it.hasNext();) {
			Object item = it.next();
			keys.add(item instanceof ActivityItem ? ((ActivityItem) item).getPrimaryKey()
					: ((ActivityItemLocal) item).getPrimaryKey());
		}
		return keys;
	}

	public void testFactoriesLookHomesUpAgainAfterClearCache() throws Exception {
		ActivityItemHome before = IpiWorkflowFactoryUtil.getRemoteFactory().getActivityItemHome();
		// clearCache makes the factories look the homes up again, and the home fetched before the
		// clear must still answer.
		IpiWorkflowFactoryBean.clearCache();
		assertNotNull(IpiWorkflowFactoryUtil.getFactory().getActivityItemLocalHome().findItemsInState("none"));
		ActivityItemHome after = IpiWorkflowFactoryUtil.getRemoteFactory().getActivityItemHome();
		assertTrue(after.findItemsInState("none").isEmpty());
		assertTrue(before.findItemsInState("none").isEmpty());
	}

	public void testWorkitemStore() throws Exception {
		WorkitemHome home = IpiWorkflowFactoryUtil.getRemoteFactory().getWorkitemHome();
		HashMap props = new HashMap();
		props.put("key1", "val1");
		Workitem wi = home.create(props, null, null);
		Integer id = wi.getWorkitemId();

		WorkitemData data = home.findByPrimaryKey(id).getData();
		assertEquals(id.intValue(), data.getWorkitemId());
		assertEquals("val1", data.getProperties().get("key1"));
		// With a null remote id given at creation, the stored value reads back as -1.
		assertEquals(new Integer(-1), data.getRemoteId());
		// The changed properties are written back with setData and checked through a fresh find.
		data.getProperties().put("key2", "val2");
		wi.setData(data);
		assertEquals("val2", home.findByPrimaryKey(id).getData().getProperties().get("key2"));

		try {
			// getRemoteItem throws WorkflowException while no handle is attached; the empty
			// catches are the passing path.
			wi.getRemoteItem();
			fail("no remote item is attached");
		} catch (WorkflowException e) {
			// expected
		}
		wi.attachRemoteHandle("TestRemote", new Integer(801));
		assertEquals(id, ((Workitem) PortableRemoteObject.narrow(home.findByRemoteTypeId("TestRemote",
				new Integer(801)).iterator().next(), Workitem.class)).getWorkitemId());
		assertEquals("TestRemote 801", wi.getRemoteItem().getValue("any"));
		// After -801 is attached, no remote item is found and getRemoteItem throws again.
		wi.attachRemoteHandle("TestRemote", new Integer(-801));
		try {
			wi.getRemoteItem();
			fail("the remote item is not found");
		} catch (WorkflowException e) {
			// expected
		}
	}

	public void testActivityItemStore() throws Exception {
		ActivityItemHome home = IpiWorkflowFactoryUtil.getRemoteFactory().getActivityItemHome();
		ActivityItemLocalHome local = IpiWorkflowFactoryUtil.getFactory().getActivityItemLocalHome();
		int wid = newWorkitem();
		// The five-argument create leaves a READY; b and c are READY_MANUAL with priority 3.
		ActivityItem a = home.create("A", "Store", wid, "", 7);
		ActivityItemLocal b = local.create("B", "Store", wid, "A", 3, WorkflowStates.READY_MANUAL);
		// The 5 ms pause gives c a later enqueue time than b, which share priority 3.
		Thread.sleep(5);
		ActivityItem c = home.create("C", "Store", wid, "B", 3, WorkflowStates.READY_MANUAL);
		Object ka = a.getPrimaryKey(), kb = b.getPrimaryKey(), kc = c.getPrimaryKey();

		assertEquals(WorkflowStates.READY, a.getState());
		assertEquals("A", b.getArrivalTransitionId());
		ActivityItemData data = c.getData();
		assertEquals(kc, data.getPk());
		assertEquals(3, data.priority);
		assertNotNull(data.getEnqueueTime());
		assertEquals("Store", data.getWorkflowProcessId());
		assertEquals(wid, c.getWorkitem().getWorkitemId().intValue());
		assertEquals(wid, b.getWorkitemLocal().getWorkitemId().intValue());

		// findItem orders by priority, then by enqueue time: b and c at 3 come before a at 7, and
		// b, enqueued first, comes before c.
		assertEquals(Arrays.asList(new Object[] { kb, kc, ka }), keys(home.findItem(wid)));
		assertEquals(Arrays.asList(new Object[] { kb, kc }), keys(local.findItemsInProcessInState(
				"Store", WorkflowStates.READY_MANUAL)));
		assertEquals(Arrays.asList(new Object[] { ka }), keys(home.findItemInActivity("Store", "A", wid)));
		assertEquals(3, home.findItemInProcess(wid, "Store").size());
		assertEquals(Arrays.asList(new Object[] { ka }), keys(local.findItemInState(wid,
				WorkflowStates.READY)));
		assertEquals(Arrays.asList(new Object[] { kb }), keys(home.findItemsInActivityInState("Store",
				"B", WorkflowStates.READY_MANUAL)));
		// Checked with contains, since READY items of other tests may exist too.
		assertTrue(keys(local.findItemsInState(WorkflowStates.READY)).contains(ka));
		assertTrue(home.findItemInProcess(wid, "Other").isEmpty());

		b.setItemState(WorkflowStates.SLEEPING);
		assertEquals(WorkflowStates.SLEEPING, home.findByPrimaryKey((ActivityItemPK) kb).getState());

		// Locking twice as the same user succeeds, and unlock leaves an empty lock user.
		a.lock();
		String user = a.getLockUser();
		assertNotNull(a.getLockTime());
		a.lock();
		assertEquals("", a.unlock().getLockUser());
		// The direct update gives every Store item of this workitem another lock user, so lock on
		// a and unlock on b must both throw. The check on user makes sure the test's own user is
		// not that name.
		TestServer.update("UPDATE WF_ACTIVITYITEM SET LOCKUSER=? WHERE WFPID=? AND WORKITEMID=?", "somebody", "Store",
				new Integer(wid));
		try {
			a.lock();
			fail("held by another user");
		} catch (WorkflowException e) {
			assertFalse("somebody".equals(user));
		}
		try {
			b.unlock();
			fail("held by another user");
		} catch (WorkflowException e) {
			// expected
		}
	}

	public void testActivityItemDataOnLiveAndRemovedItem() throws Exception {
		ActivityItemLocal item = IpiWorkflowFactoryUtil.getFactory().getActivityItemLocalHome().create("A", "Data",
				newWorkitem(), "", 5);
		ActivityItemData data = item.getData();
		// The data object acts on its live item: lock, unlock and changeState all show on the item
		// itself.
		data.lock();
		assertEquals(item.getLockUser(), data.getLockUser());
		data.unlock();
		assertEquals("", item.getLockUser());
		data.changeState(WorkflowStates.ERROR);
		assertEquals(WorkflowStates.ERROR, item.getState());
		assertEquals(item.getWorkitemId(), data.getWorkitemLocal().getWorkitemId().intValue());
		assertFalse(data.getIsRemoved());

		// Once the item is removed, changeState through the data throws
		// NoSuchObjectLocalException, and the data then reports itself removed.
		item.remove();
		try {
			data.changeState(WorkflowStates.READY);
			fail("the item is gone");
		} catch (NoSuchObjectLocalException e) {
			assertTrue(data.getIsRemoved());
		}
	}

	public void testJUnitTestInEJB() throws Exception {
		// Runs on the shipped workflow.xml instead of the Jobs definitions; the next test's setUp
		// loads Jobs again.
		TestServer.load(null);
		ActivityItemLocal item = IpiWorkflowFactoryUtil.getFactory().getActivityItemLocalHome().create("A", "Junit",
				newWorkitem(), "", 5);
		// A passing class returns normally; a failing one ends in an EJBException whose message
		// carries the failure count, here 1 from Failing, and an unknown class name also ends in
		// an EJBException.
		item.jUnitTestInEJB(WorkflowTester.class.getName());
		try {
			item.jUnitTestInEJB(Failing.class.getName());
			fail("the test class fails");
		} catch (EJBException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("1 failures") >= 0);
		}
		try {
			item.jUnitTestInEJB("no.such.Suite");
			fail("no such class");
		} catch (EJBException e) {
			// expected
		}
	}

	/**
	 * JUnit case with one test that always fails, run inside the bean above.
	 */
	public static class Failing extends TestCase {
		public void testFails() {
			fail("fails");
		}
	}
}
