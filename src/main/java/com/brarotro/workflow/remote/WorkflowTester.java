/*
 * JUnit 3 tests that drive a workflow engine through the EJB homes handed out by
 * IpiWorkflowFactoryUtil, mostly for the process "Scrittura". They create workitems and poll
 * worklists once a second until the engine has moved items into a later activity. They then lock,
 * look up and process those items. The tests share no fields: each builds its own WorkflowClient,
 * so they are linked only through the engine's stored items, which earlier tests can leave behind.
 */
package com.brarotro.workflow.remote;

import com.brarotro.workflow.store.ActivityStateLocalHome;
import com.brarotro.workflow.store.ActivityUserAuditLocalHome;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class WorkflowTester extends TestCase  {

  /**
   * Never read or written by these tests; setUp does nothing, so each test starts from
   * whatever state the previous one left.
   */
  static boolean setupDone = false;
    
  public WorkflowTester(String name)
  {
    super(name);
  }

  /**
   * TestSuite built from a class collects each public no-argument method whose name starts with
   * "test", so a new test only needs that naming to run.
   */
  public static Test suite()
  {

    // add the tests to the suite
    return new TestSuite(WorkflowTester.class);
  }
    
  protected void setUp()
  	throws Exception 
  {
  }
    
    public void testCreate() throws Exception {
        WorkflowClient wmut = IpiWorkflowFactoryUtil.getFactory ().getWorkflowClientHome ().create ();
        HashMap map = new HashMap ();
        map.put ("key1", "val1");
        // createWorkitem returns an EJB Handle rather than the bean, so the test must resolve it
        // with getEJBObject before it can read the workitem's data.
        Handle hand = wmut.createWorkitem ("Scrittura", "Start", map, null, null, 5);
        // Remote references obtained over RMI-IIOP must go through PortableRemoteObject.narrow; a
        // plain cast can fail on such stubs.
        Workitem w = (Workitem) PortableRemoteObject.narrow (hand.getEJBObject (), Workitem.class);
        WorkitemData s = w.getData ();
        assertNotNull (s);
        // Checks that the map passed to createWorkitem comes back as the workitem's stored
        // properties, for example "key1" mapped to "val1".
        assertEquals ("val1", s.getProperties ().get ("key1"));        
   }

    
    /**
     * Calls most methods of the remote homes and of the client once; nearly every finder result is
     * discarded, so this test fails only if a call throws.
     */
    public void testRemote () throws Exception {
        IpiWorkflowFactory ipf = IpiWorkflowFactoryUtil.getRemoteFactory ();
        HashMap map = new HashMap ();        
        
        // Workitem broker
        WorkitemHome wih = ipf.getWorkitemHome ();
        // Both remote fields are null here, so the workitem's data falls back to its defaults when
        // read back.
        Workitem wi = wih.create (map, null, null);
        wi.getWorkitemId ();
        wi.attachRemoteHandle (null, null);
        WorkitemData wid = wi.getData ();
        wi.setData (wid);
        // Activity items
        ActivityItemHome aih = ipf.getActivityItemHome ();
        ActivityItem ai = aih.create ("Scrittura", "Start", wi.getWorkitemId ().intValue (), "", 5);
        aih.findItem (wi.getWorkitemId ());
        aih.findItemsInState ("ready_manual");
        aih.findItemInProcess (wi.getWorkitemId (), "Scrittura");
        aih.findItemInState (wi.getWorkitemId (), "ready_manual");
        aih.findItemsInActivityInState ("Waiting", "Start", "ready_manual");
        aih.findItemsInProcessInState ("Scrittura", "ready_manual");
        aih.findItemsInState ("read_manual");
        // activity state stuff
        ActivityStateHome ash = ipf.getActivityStateHome ();
        ash.findByWorkflowProcessId ("Scrittura");
        ash.findByWorkflowProcessIdAndActivityId ("Scrittura","Waiting");
        Collection custCol  = ash.findAll ();
        if (custCol.size () > 0) {
        }
        // Get audit stuff
        ActivityUserAuditHome auh = ipf.getActivityUserAuditHome ();
        auh.findByUser ("j2ee");
        auh.findByWorkflowProcessIdAndActivityId ("Scrittura", "Waiting");
        auh.findByWorkflowProcessIdAndActivityIdAndUser ("Scrittura", "Waiting", "j2ee");
        auh.findByWorkflowProcessIdAndUser ("Scrittura", "j2ee");
        custCol = auh.findByWorkflowProcessId ("Scrittura");
        if (custCol.size () > 0) {
        }
        
        // The client thingie
        WorkflowClientHome wmutH = ipf.getWorkflowClientHome ();
        WorkflowClient wmut = wmutH.create ();
        List lwi = new ArrayList ();
        wmut.getErrorListForActivity ("Scrittura", "Start");
        wmut.getErrorListForProcess ("Scrittura");
        wmut.WorkitemExists (wi.getWorkitemId ());
        // This overload takes the Workitem reference itself; the one at 114 takes the Integer id.
        wmut.RemoveFromWorkflow (wi);        
        Thread.sleep (1000);
        wmut.createWorkitem ("Scrittura", "Start", map, null, null, 1);
        // Exits only once the "Waiting" worklist has at least one entry, checking every second, so
        // the test waits as long as the engine takes to move the new workitem out of "Start".
        while (true) {
            Thread.sleep (1000);
            lwi = wmut.getWorkListForActivity ("Scrittura", "Waiting");
            if (lwi.size () != 0) {
                break;
            }
        }
        // Takes the first handle in the list, which may belong to any workitem waiting there, not
        // necessarily the one just created.
        Handle h = (Handle) lwi.get (0);
        ai = (ActivityItem) PortableRemoteObject.narrow (h.getEJBObject (), ActivityItem.class);
        wi = ai.getWorkitem ();
        wmut.RemoveFromWorkflow (wi.getWorkitemId ());
        wmut.createWorkitem ("Scrittura", "Start", map, null, null, 3);
        while (true) {
            Thread.sleep (1000);
            lwi = wmut.getWorkListForActivity ("Scrittura", "Waiting");
            if (lwi.size () != 0) {
                break;
            }
        }
        h = (Handle) lwi.get (0);
        ai = (ActivityItem) PortableRemoteObject.narrow (h.getEJBObject (), ActivityItem.class);
        // Lock and unlock are called in matched order on the same item before it is processed.
        ai.lock ();
        ai.unlock ();
        ai.getState ();
        wi = ai.getWorkitem ();
        // Looks up the same activity item twice, once by its ActivityItemPK and once by that key's
        // string form.
        wmut.getActivityItem ((ActivityItemPK) ai.getPrimaryKey ());
        wmut.getActivityItem (ai.getPrimaryKey ().toString ());
        // initiateProcessing must come before completeProcessing on the same item.
        wmut.initiateProcessing (ai);
        wmut.completeProcessing (ai);
        
    }

    /**
     * Repeats testRemote through the local homes; the engine's worklists still return Handles to
     * remote ActivityItem beans, so each one is narrowed and its key reused to find the local
     * counterpart.
     */
    public void testLocal () throws Exception {
        LocalIpiWorkflowFactory ipf = IpiWorkflowFactoryUtil.getFactory ();
        HashMap map = new HashMap ();        
        
        // Workitem broker
        WorkitemLocalHome wih = ipf.getWorkitemLocalHome ();
        WorkitemLocal wi = wih.create (map, null, null);
        wi.getWorkitemId ();
        wi.attachRemoteHandle (null, null);
        WorkitemData wid = wi.getData ();
        wi.setData (wid);
        // Home lookups
        ipf.getActivityUserAuditHome ();
        ipf.getActivityUserAuditLocalHome ();
        ipf.getActivityStateHome ();
        ipf.getActivityStateLocalHome ();

        // Activity items
        ActivityItemLocalHome aih = ipf.getActivityItemLocalHome ();
        ActivityItemLocal ai = aih.create ("Scrittura", "Start", wi.getWorkitemId ().intValue (), "", 5);
        aih.findItem (wi.getWorkitemId ());
        aih.findItemsInState ("ready_manual");
        aih.findItemInProcess (wi.getWorkitemId (), "Scrittura");
        aih.findItemInState (wi.getWorkitemId (), "ready_manual");
        aih.findItemsInActivityInState ("Waiting", "Start", "ready_manual");
        aih.findItemsInProcessInState ("Scrittura", "ready_manual");
        aih.findItemsInState ("read_manual");
        // activity state stuff
        ActivityStateLocalHome ash = ipf.getActivityStateLocalHome ();
        ash.findByWorkflowProcessId ("Scrittura");
        ash.findByWorkflowProcessIdAndActivityId ("Scrittura","Waiting");
        Collection custCol  = ash.findAll ();
        if (custCol.size () > 0) {
        }
        // Get audit stuff
        ActivityUserAuditLocalHome auh = ipf.getActivityUserAuditLocalHome ();
        auh.findByUser ("j2ee");
        auh.findByWorkflowProcessIdAndActivityId ("Scrittura", "Waiting");
        auh.findByWorkflowProcessIdAndActivityIdAndUser ("Scrittura", "Waiting", "j2ee");
        auh.findByWorkflowProcessIdAndUser ("Scrittura", "j2ee");
        custCol = auh.findByWorkflowProcessId ("Scrittura");
        if (custCol.size () > 0) {
        }
        
        // The client thingie
        WorkflowClientHome wmutH = ipf.getWorkflowClientHome ();
        WorkflowClient wmut = wmutH.create ();
        List lwi = new ArrayList ();
        wmut.getErrorListForActivity ("Scrittura", "Start");
        wmut.getErrorListForProcess ("Scrittura");
        wmut.WorkitemExists (wi.getWorkitemId ());
        // The local workitem's primary key is an Integer, matching findByPrimaryKey in
        // WorkitemLocalHome.
        wmut.RemoveFromWorkflow ((Integer) wi.getPrimaryKey ());        
        Thread.sleep (1000);
        wmut.createWorkitem ("Scrittura", "Start", map, null, null, 5);
        while (true) {
            Thread.sleep (1000);
            lwi = wmut.getWorkListForActivity ("Scrittura", "Waiting");
            if (lwi.size () != 0) {
                break;
            }
        }
        Handle h = (Handle) lwi.get (0);
        ActivityItem aiR = (ActivityItem) PortableRemoteObject.narrow (h.getEJBObject (), ActivityItem.class);
        // Converts the remote item into its local view by primary key, so lock, state and workitem
        // calls below go through the local interface.
        ai = aih.findByPrimaryKey ((ActivityItemPK) aiR.getPrimaryKey ());
        wi = ai.getWorkitemLocal ();
        wmut.RemoveFromWorkflow (wi.getWorkitemId ());
        wmut.createWorkitem ("Scrittura", "Start", map, null, null, 5);
        while (true) {
            Thread.sleep (1000);
            lwi = wmut.getWorkListForActivity ("Scrittura", "Waiting");
            if (lwi.size () != 0) {
                break;
            }
        }
        h = (Handle) lwi.get (0);
        aiR = (ActivityItem) PortableRemoteObject.narrow (h.getEJBObject (), ActivityItem.class);
        ai = aih.findByPrimaryKey ((ActivityItemPK) aiR.getPrimaryKey ());
        ai.lock ();
        ai.unlock ();
        ai.getState ();
        wi = ai.getWorkitemLocal ();
        wmut.getActivityItem ((ActivityItemPK) ai.getPrimaryKey ());
        wmut.getActivityItem (ai.getPrimaryKey ().toString ());
        // The client's processing calls are given the remote reference aiR, the same ActivityItem
        // type testRemote passes.
        wmut.initiateProcessing (aiR);
        wmut.completeProcessing (aiR);
    }

    /**
     * Drains the "Manual" worklist, creates 50 workitems at "Start2", and waits until exactly 50
     * items reach "Manual" before processing them all.
     */
    public void testBulkCreate() throws Exception {
        WorkflowClient wmut = IpiWorkflowFactoryUtil.getFactory ().getWorkflowClientHome ().create ();
        HashMap map = new HashMap ();
        map.put ("key1", "val1");
        List l = wmut.getWorkListForActivity ("Scrittura", "Manual");
        for (int i = 0; i < l.size (); i++) {
            Handle h = (Handle) l.get (i);
            ActivityItem ai = (ActivityItem) PortableRemoteObject.narrow (h.getEJBObject (), ActivityItem.class);
            wmut.initiateProcessing (ai);
            wmut.completeProcessing (ai);
        }
        l = wmut.getWorkListForActivity ("Scrittura", "Manual");
        // Asserts that the list is empty, so the count of 50 below refers only to items this test
        // creates.
        assertEquals (0, l.size ());
        for (int i = 0; i < 50; i++) {
            wmut.createWorkitem ("Scrittura", "Start2", map, null, null, 5);
        }
        boolean done = false;
        int noGains = 0;
        // Starting at -1 makes the first poll always count as a change, since a list size is never
        // negative.
        int lastSize = -1;
        while (true) {
            l = wmut.getWorkListForActivity ("Scrittura", "Manual");
            // Sets done but does not break yet, so the idle check and the one-second sleep still
            // run on this pass.
            if (l.size () == 50) {
                done = true;
            }
            // Counts consecutive polls with an unchanged size; for example sizes 12, 12, 12 give
            // noGains 1 then 2, and any change resets it to 0.
            if (lastSize == l.size ()) {
                noGains ++;
                if (noGains >= 15) {
                    // Reached after 15 unchanged polls, one second apart, while still short of 50.
                    fail ("Found only: " + l.size () + " items, after 15 idle seconds");
                }
            }
            else {
                noGains = 0;
                lastSize = l.size ();
            }
            Thread.sleep (1000);
            if (done) {
                break;
            }
        }
        // Processes every item found so the "Manual" worklist is left empty for the next run of
        // this test.
        for (int i = 0; i < l.size (); i++) {
            Handle h = (Handle) l.get (i);
            ActivityItem ai = (ActivityItem) PortableRemoteObject.narrow (h.getEJBObject (), ActivityItem.class);
            wmut.initiateProcessing (ai);
            wmut.completeProcessing (ai);
        }
    }
    
}
