/*
 * JUnit 3 integration tests that run against a live workflow server through the remote and local
 * factories. setUp loads workflow.xml, test.xml and log4j.config into the config store and then
 * restarts the engine, once per JVM. The tests create workitems in process Test, call the finders,
 * poll a worklist until the engine has moved an item on, and drive items through
 * initiateProcessing and then completeProcessing. suite() does not add this class's own tests; it
 * returns only WorkflowTester's and FactoryTest's suites.
 */
package com.brarotro.workflow.remote;

import com.brarotro.tools.remote.ConfigFileTool;
import com.brarotro.tools.remote.IpiToolsFactoryUtil;
import com.brarotro.workflow.startup.WorkflowStartup;
import com.brarotro.workflow.startup.WorkflowStartupHome;
import com.brarotro.workflow.store.ActivityStateLocalHome;
import com.brarotro.workflow.store.ActivityUserAuditLocalHome;
import com.brarotro.workflow.store.FactoryTest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class WorkflowServerTests extends TestCase
{
	public WorkflowServerTests(String name) {
		super(name);
	}
	/**
	 * The field is static so it survives across test methods: JUnit builds a new instance for each
	 * method, so an instance field would rerun setUp every time.
	 */
	static boolean setupDone = false;
	public static Test suite() {
		TestSuite s = new TestSuite();
		s.addTest(WorkflowTester.suite());
		s.addTest(FactoryTest.suite());
		return s;
	}


	protected void setUp() throws Exception
	{
		if (setupDone)
			return;

		ConfigFileTool cft = new ConfigFileTool();
		// Each file is stored from disk under its name and then read back with getConfigFile.
		cft.setConfigFileFromDiskFile("workflow.xml","/src/test/workflow.xml");
		cft.getConfigFile("workflow.xml");

		// test.xml is removed before it is stored again, and any exception from the removal is
		// ignored so setup continues.
		try {
			IpiToolsFactoryUtil.getFactory().getConfigFileHome().remove("test.xml");
		}
		catch (Exception e)
		{}

		cft.setConfigFileFromDiskFile("test.xml","/src/test/test.xml");
		cft.getConfigFile("test.xml");
		cft.setConfigFileFromDiskFile("log4j.config","/src/test/log4j.config");
		cft.getConfigFile("log4j.config");


		WorkflowStartupHome sh = IpiWorkflowFactoryUtil.getFactory().getWorkflowStartupHome();
		WorkflowStartup st = sh.create();
		// The restart sequence is: shut down, wait 12 s, start with true, wait 5 s. The pauses are
		// fixed lengths, not a readiness check.
		st.shutdown();
		Thread.sleep(12000);
		st.startup(true);
		Thread.sleep(5000);
		// The flag is set only after every step returns, so a failed setup is retried by the next
		// test.
		setupDone = true;
	}


	
	public void testCreate() throws Exception 
	{
		WorkflowClient client = IpiWorkflowFactoryUtil.getFactory().getWorkflowClientHome().create();
		HashMap props = new HashMap();
		props.put("key1","val1");
		Handle hand = client.createWorkitem("Test", "Start", props, null, null, 5);
		// Remote handles yield IIOP stubs, so narrow is needed before the cast to Workitem.
		Workitem w = (Workitem)PortableRemoteObject.narrow(hand.getEJBObject(), Workitem.class) ;	
		WorkitemData data = w.getData();
		assertNotNull(data);
		assertEquals("val1",data.getProperties().get("key1"));
	}
	
	/**
	 * A smoke test of the remote homes: most finder results are discarded, so it passes whenever
	 * no call throws.
	 */
	public void testRemote() throws Exception 
	{
		IpiWorkflowFactory remote = com.brarotro.workflow.remote.IpiWorkflowFactoryUtil.getRemoteFactory();
		HashMap map = new HashMap();
		WorkitemHome wih = remote.getWorkitemHome();
		Workitem wi = wih.create(map,null,null);
		wi.getWorkitemId();
		wi.attachRemoteHandle(null,null);
		WorkitemData data = wi.getData();
		wi.setData(data);
		ActivityItemHome aih = remote.getActivityItemHome();
		ActivityItem ai = aih.create("Test","Start",wi.getWorkitemId().intValue(),"",5);
		aih.findItem(wi.getWorkitemId());
		aih.findItemsInState(WorkflowStates.READY_MANUAL);
		aih.findItemInProcess(wi.getWorkitemId(),"Test");
		aih.findItemInState(wi.getWorkitemId(),WorkflowStates.READY_MANUAL);
		aih.findItemsInActivityInState("Waiting","Start",WorkflowStates.READY_MANUAL);
		aih.findItemsInProcessInState("Test",WorkflowStates.READY_MANUAL);
		aih.findItemsInState("read_manual");
		ActivityStateHome ash = remote.getActivityStateHome();
		ash.findByWorkflowProcessId("Test");
		ash.findByWorkflowProcessIdAndActivityId("Test","Waiting");
		Collection col = ash.findAll();
		if (col.size() > 0)
		{}
		ActivityUserAuditHome auh = remote.getActivityUserAuditHome();
		auh.findByUser("j2ee");
		auh.findByWorkflowProcessIdAndActivityId("Test","Waiting");
		auh.findByWorkflowProcessIdAndActivityIdAndUser("Test","Waiting","j2ee");
		auh.findByWorkflowProcessIdAndUser("Test","j2ee");
		col = auh.findByWorkflowProcessId("Test");
		if (col.size() > 0)
		{}
		WorkflowClientHome clih = remote.getWorkflowClientHome();
		WorkflowClient cli = clih.create();
		List list = new ArrayList();
		
		cli.getErrorListForActivity("Test","Start");
		cli.getErrorListForProcess("Test");
		cli.WorkitemExists(wi.getWorkitemId());
		// Removes the workitem built directly above before creating a new one through the client.
		cli.RemoveFromWorkflow(wi);
		Thread.sleep(1000);
		cli.createWorkitem("Test", "Start", map, null, null, 5);
		
		// Polls once a second, with no limit, until the engine has moved a new item into Waiting.
		while (true)
		{
			Thread.sleep(1000);
			list = cli.getWorkListForActivity("Test","Waiting");
			if (list.size() != 0)
				break;
		}
		// The worklist holds EJB handles, and the first one is taken.
		Handle h = (Handle)list.get(0);
		ai = (ActivityItem)PortableRemoteObject.narrow(h.getEJBObject(),ActivityItem.class);
		wi = ai.getWorkitem();
		cli.RemoveFromWorkflow(wi.getWorkitemId());
		cli.createWorkitem("Test", "Start", map, null, null, 5);

		while (true)
		{
			Thread.sleep(1000);
			list = cli.getWorkListForActivity("Test","Waiting");
			if (list.size() != 0)
				break;
		}
		h = (Handle)list.get(0);
		ai = (ActivityItem)PortableRemoteObject.narrow(h.getEJBObject(),ActivityItem.class);
		ai.lock();
		ai.unlock();
		ai.getState();
		wi = ai.getWorkitem();
		// Both getActivityItem overloads are exercised: one with the key object and one with its
		// string form.
		cli.getActivityItem((com.brarotro.workflow.remote.ActivityItemPK)ai.getPrimaryKey());
		cli.getActivityItem(ai.getPrimaryKey().toString());
		// Drives the item through initiate and then complete.
		cli.initiateProcessing(ai);
		cli.completeProcessing(ai);
	}
	
	/**
	 * Runs the same sequence as testRemote, through the local factory and local homes.
	 */
	public void testLocal() throws Exception 
	{
		LocalIpiWorkflowFactory local = com.brarotro.workflow.remote.IpiWorkflowFactoryUtil.getFactory();
		HashMap map = new HashMap();
		WorkitemLocalHome wih = local.getWorkitemLocalHome();
		WorkitemLocal wi = wih.create(map,null,null);
		wi.getWorkitemId();
		wi.attachRemoteHandle(null,null);
		WorkitemData data = wi.getData();
		wi.setData(data);
		local.getActivityUserAuditHome();
		local.getActivityUserAuditLocalHome();
		local.getActivityStateHome();
		local.getActivityStateLocalHome();
		ActivityItemLocalHome aih = local.getActivityItemLocalHome();
		ActivityItemLocal ai = aih.create("Test","Start",wi.getWorkitemId().intValue(),"",5);
		aih.findItem(wi.getWorkitemId());
		aih.findItemsInState(WorkflowStates.READY_MANUAL);
		aih.findItemInProcess(wi.getWorkitemId(),"Test");
		aih.findItemInState(wi.getWorkitemId(),WorkflowStates.READY_MANUAL);
		aih.findItemsInActivityInState("Waiting","Start",WorkflowStates.READY_MANUAL);
		aih.findItemsInProcessInState("Test",WorkflowStates.READY_MANUAL);
		aih.findItemsInState("read_manual");
		ActivityStateLocalHome ash = local.getActivityStateLocalHome();
		ash.findByWorkflowProcessId("Test");
		ash.findByWorkflowProcessIdAndActivityId("Test","Waiting");
		Collection col = ash.findAll();
		if (col.size() > 0)
		{}
		ActivityUserAuditLocalHome auh = local.getActivityUserAuditLocalHome();
		auh.findByUser("j2ee");
		auh.findByWorkflowProcessIdAndActivityId("Test","Waiting");
		auh.findByWorkflowProcessIdAndActivityIdAndUser("Test","Waiting","j2ee");
		auh.findByWorkflowProcessIdAndUser("Test","j2ee");
		col = auh.findByWorkflowProcessId("Test");
		if (col.size() > 0)
		{}
		WorkflowClientHome clih = local.getWorkflowClientHome();
		WorkflowClient cli = clih.create();
		List list = new ArrayList();
		
		cli.getErrorListForActivity("Test","Start");
		cli.getErrorListForProcess("Test");
		cli.WorkitemExists(wi.getWorkitemId());
		// The local primary key is cast to Integer so the id overload of RemoveFromWorkflow is
		// called.
		cli.RemoveFromWorkflow((Integer)wi.getPrimaryKey());
		Thread.sleep(1000);
		cli.createWorkitem("Test", "Start", map, null, null, 5);
		
		while (true)
		{
			Thread.sleep(1000);
			list = cli.getWorkListForActivity("Test","Waiting");
			if (list.size() != 0)
				break;
		}
		Handle h = (Handle)list.get(0);
		// The worklist hands back remote handles, so the local item is found again by the remote
		// item's primary key.
		ActivityItem aiR = (ActivityItem)PortableRemoteObject.narrow(h.getEJBObject(),ActivityItem.class);
		ai = aih.findByPrimaryKey((ActivityItemPK)aiR.getPrimaryKey());
		wi = ai.getWorkitemLocal();
		cli.RemoveFromWorkflow(wi.getWorkitemId());
		cli.createWorkitem("Test", "Start", map, null, null, 5);

		while (true)
		{
			Thread.sleep(1000);
			list = cli.getWorkListForActivity("Test","Waiting");
			if (list.size() != 0)
				break;
		}
		h = (Handle)list.get(0);
		aiR = (ActivityItem)PortableRemoteObject.narrow(h.getEJBObject(),ActivityItem.class);
		ai = aih.findByPrimaryKey((ActivityItemPK)aiR.getPrimaryKey());
		ai.lock();
		ai.unlock();
		ai.getState();
		wi = ai.getWorkitemLocal();
		cli.getActivityItem((com.brarotro.workflow.remote.ActivityItemPK)ai.getPrimaryKey());
		cli.getActivityItem(ai.getPrimaryKey().toString());
		// Processing is driven through the remote reference aiR, not the local ai.
		cli.initiateProcessing(aiR);
		cli.completeProcessing(aiR);
	}
		
	/**
	 * Drains any items left at Manual, creates 50 workitems at Start2, waits until exactly 50
	 * reach Manual, then processes them all.
	 */
	public void testBulkCreate() throws Exception 
	{
		WorkflowClient client = IpiWorkflowFactoryUtil.getFactory().getWorkflowClientHome().create();
		HashMap props = new HashMap();
		props.put("key1","val1");
		List l = client.getWorkListForActivity("Test","Manual");
		ActivityItem ai;
		Handle h;
		int i;
		for (i=0;i<l.size();i++)
		{
			h = (Handle)l.get(i);
			ai = (ActivityItem)PortableRemoteObject.narrow(h.getEJBObject(),ActivityItem.class);
			client.initiateProcessing(ai);
			client.completeProcessing(ai);	
		}	
		l = client.getWorkListForActivity("Test","Manual");
		// The drain must leave Manual empty before counting starts.
		assertEquals(0,l.size());

		for (i=0;i<50;i++)
			client.createWorkitem("Test", "Start2", props, null, null, 5);
		boolean done = false;
		int noGains=0;
		// The value -1 matches no real size, so the first poll always resets the idle counter.
		int lastSize=-1;
		do
		{
			l = client.getWorkListForActivity("Test","Manual");
			if (l.size() == 50)
				done = true;
				
			// Idle counting works like this: if the count sits at, say, 30 for 15 polls after the
			// poll that first saw 30, the test fails. A count above 50 never sets done, so that
			// case also ends here.
			if (lastSize==l.size())
			{
				if (++noGains >= 15)
				{
					fail("Found only: "+l.size()+" items, after 15 idle seconds");
				}
			}
			else
			{
				noGains=0;
				lastSize=l.size();
			}
			Thread.sleep(1000);
		}
		while(!done);			
	
		// l is the final list of exactly 50 items, so each new item is initiated and then
		// completed.
		for (i=0;i<l.size();i++)
		{
			h = (Handle)l.get(i);
			ai = (ActivityItem)PortableRemoteObject.narrow(h.getEJBObject(),ActivityItem.class);
			client.initiateProcessing(ai);
			client.completeProcessing(ai);	
		}
	}
}
