/*
 * Exercises the client API on the Jobs process, each call made through the remote WorkflowClient
 * and, where it exists, through WorkflowClientLocal. setUp reloads the Jobs definitions and
 * creates fresh client beans before every test. Items reach their activity states only after the
 * engine acts, so itemOf polls through TestServer.await instead of reading at once. The keys
 * helper reduces remote handles and local data objects to primary keys, so that results from both
 * clients can be compared alike. One test also starts a minimal SMTP server on a loopback socket
 * to capture the mail that doCheck sends.
 */
package com.brarotro.workflow;

import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.remote.ActivityItem;
import com.brarotro.workflow.remote.ActivityItemData;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.ActivityItemLocalHome;
import com.brarotro.workflow.remote.ActivityItemPK;
import com.brarotro.workflow.remote.ActivityStateData;
import com.brarotro.workflow.remote.ActivityUserAuditPK;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.WorkflowClient;
import com.brarotro.workflow.remote.WorkflowClientFactory;
import com.brarotro.workflow.remote.WorkflowClientLocal;
import com.brarotro.workflow.remote.WorkflowException;
import com.brarotro.workflow.remote.WorkflowStates;
import com.brarotro.workflow.remote.Workitem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

import junit.framework.TestCase;

import org.apache.log4j.Category;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

/**
 * The client API, remote and local, on the Jobs process.
 */
public class ClientTest extends TestCase {

	private WorkflowClient client;

	private WorkflowClientLocal local;

	private ActivityItemLocalHome items;

	protected void setUp() throws Exception {
		TestServer.loadJobs();
		client = IpiWorkflowFactoryUtil.getRemoteFactory().getWorkflowClientHome().create();
		local = IpiWorkflowFactoryUtil.getFactory().getWorkflowClientLocalHome().create();
		items = IpiWorkflowFactoryUtil.getFactory().getActivityItemLocalHome();
	}

	/**
	 * Creates a Jobs workitem at the given activity with empty properties, id 700 and priority 5.
	 * The returned handle's stub must be narrowed with PortableRemoteObject before it can be cast
	 * to Workitem.
	 */
	private Integer create(String activityId) throws Exception {
		Handle h = client.createWorkitem("Jobs", activityId, new HashMap(), "ann", new Integer(700), 5);
		return ((Workitem) PortableRemoteObject.narrow(h.getEJBObject(), Workitem.class)).getWorkitemId();
	}

	/**
	 * Waits until exactly one activity item of the workitem is in the state, then queries again to
	 * return that item.
	 */
	private ActivityItemLocal itemOf(final Integer wid, final String state) throws Exception {
		TestServer.await(state + " item", new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(items.findItemInState(wid.intValue(), state).size() == 1);
			}
		});
		return (ActivityItemLocal) items.findItemInState(wid.intValue(), state).iterator().next();
	}

	/**
	 * Remote lists hold Handles and local lists hold ActivityItemData; both map to primary keys,
	 * and any other element type ends in ClassCastException.
	 */
	private static List keys(List list) throws Exception {
		List keys = new ArrayList();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object o = it.next();
			keys.add(o instanceof Handle ? ((EJBObject) ((Handle) o).getEJBObject()).getPrimaryKey()
					: ((ActivityItemData) o).getLocalItem().getPrimaryKey());
		}
		return keys;
	}

	public void testCreateWorkitem() throws Exception {
		HashMap props = new HashMap();
		props.put("key1", "val1");
		// Here 701 is the remote id read back through getData, and 3 is the priority checked on
		// the activity item.
		Handle h = client.createWorkitem("Jobs", "Waiting", props, "ann", new Integer(701), 3);
		Workitem wi = (Workitem) PortableRemoteObject.narrow(h.getEJBObject(), Workitem.class);
		assertEquals("val1", wi.getData().getProperties().get("key1"));
		assertEquals(new Integer(701), wi.getData().getRemoteId());
		ActivityItemData ai = itemOf(wi.getWorkitemId(), WorkflowStates.READY_MANUAL).getData();
		assertEquals("Waiting", ai.getActivityId());
		assertEquals(3, ai.priority);
		// The local call passes a null remote type and id and must still produce a manual-ready
		// item.
		Integer wid = local.createWorkitemLocal("Jobs", "Done", props, null, null, 2).getWorkitemId();
		assertEquals("Done", itemOf(wid, WorkflowStates.READY_MANUAL).getActivityId());

		// Row count before the failing calls; it must stay the same after each, so a rejected
		// process or activity leaves no workitem row behind.
		int workitems = TestServer.count("WF_WORKITEM", "TRUE");
		String[][] unknown = { { "Jobs", "Nowhere" }, { "Nothing", "Start" } };
		for (int i = 0; i < unknown.length; i++) {
			try {
				client.createWorkitem(unknown[i][0], unknown[i][1], props, null, null, 5);
				// fail raises AssertionFailedError, which is not a WorkflowException, so it
				// escapes the catch and fails the test.
				fail("unknown " + unknown[i][1]);
			} catch (WorkflowException e) {
				assertEquals(workitems, TestServer.count("WF_WORKITEM", "TRUE"));
			}
		}
	}

	public void testListsAndErrors() throws Exception {
		Integer waiting = create("Waiting");
		Integer refused = create("Refuse");
		// A Waiting workitem settles in READY_MANUAL and a Refuse workitem in ERROR.
		Object work = itemOf(waiting, WorkflowStates.READY_MANUAL).getPrimaryKey();
		Object error = itemOf(refused, WorkflowStates.ERROR).getPrimaryKey();
		// Items put directly into INBOUND and OUTBOUND at Done; the list checks read element 0, so
		// they expect these items to come first.
		ActivityItemLocal in = items.create("Done", "Jobs", waiting.intValue(), "x", 5, WorkflowStates.INBOUND);
		ActivityItemLocal out = items.create("Done", "Jobs", waiting.intValue(), "y", 5, WorkflowStates.OUTBOUND);

		assertTrue(keys(client.getWorkListForActivity("Jobs", "Waiting")).contains(work));
		assertTrue(keys(local.getWorkListForActivityLocal("Jobs", "Waiting")).contains(work));
		assertFalse(keys(client.getWorkListForActivity("Jobs", "Waiting")).contains(error));
		assertTrue(keys(client.getErrorListForActivity("Jobs", "Refuse")).contains(error));
		assertTrue(keys(local.getErrorListForActivityLocal("Jobs", "Refuse")).contains(error));
		assertTrue(keys(client.getErrorListForProcess("Jobs")).contains(error));
		assertTrue(keys(local.getErrorListForProcessLocal("Jobs")).contains(error));
		assertEquals(in.getPrimaryKey(), keys(client.getInboundListForActivity("Jobs", "Done")).get(0));
		assertEquals(in.getPrimaryKey(), keys(local.getInboundListForActivityLocal("Jobs", "Done")).get(0));
		assertEquals(out.getPrimaryKey(), keys(client.getOutboundListForActivity("Jobs", "Done")).get(0));
		assertEquals(out.getPrimaryKey(), keys(local.getOutboundListForActivityLocal("Jobs", "Done")).get(0));

		// getAllErrors is filtered by the map's keys: naming Jobs or passing an empty map both
		// include the error, while naming only an unknown process gives an empty result.
		HashMap jobs = new HashMap();
		jobs.put("Jobs", "");
		assertTrue(client.getAllErrors(jobs).toString().indexOf(error.toString()) >= 0);
		assertTrue(client.getAllErrors(new HashMap()).toString().indexOf(error.toString()) >= 0);
		HashMap other = new HashMap();
		other.put("Nothing", "");
		assertTrue(client.getAllErrors(other).isEmpty());
		client.RemoveFromWorkflow(waiting);
	}

	public void testProcessing() throws Exception {
		Integer wid = create("Waiting");
		ActivityItemPK pk = (ActivityItemPK) itemOf(wid, WorkflowStates.READY_MANUAL).getPrimaryKey();
		ActivityItem ai = client.getActivityItem(pk);
		// Locking sets a non-empty lock user, cancelling resets it to "", and the lock is taken
		// again before completing.
		client.initiateProcessing(ai);
		String user = ai.getLockUser();
		assertTrue(user.length() > 0);
		client.cancelProcessing(ai);
		assertEquals("", ai.getLockUser());
		client.initiateProcessing(ai);
		// The user counter for Waiting in READY_MANUAL on Jobs must rise by one on completion; a
		// missing entry beforehand counts as 0.
		ActivityUserAuditPK audit = new ActivityUserAuditPK("Waiting", WorkflowStates.READY_MANUAL, "Jobs", user);
		ActivityStateData before = (ActivityStateData) WorkflowEngine.getInstance().getUserCounters().get(audit);
		client.completeProcessing(ai);
		ActivityStateData after = (ActivityStateData) WorkflowEngine.getInstance().getUserCounters().get(audit);
		assertEquals((before == null ? 0 : before.getTotalCount()) + 1, after.getTotalCount());

		// Completing Waiting moves the workitem to Done, again in READY_MANUAL; the local client
		// locks it for the same user, and completing Done removes the workitem.
		ActivityItemLocal done = itemOf(wid, WorkflowStates.READY_MANUAL);
		assertEquals("Done", done.getActivityId());
		local.initiateProcessing(done);
		assertEquals(user, done.getLockUser());
		local.cancelProcessing(done);
		local.initiateProcessing(done);
		local.completeProcessing(done);
		assertFalse(client.WorkitemExists(wid));
	}

	public void testItemsAndRemoval() throws Exception {
		Integer wid = create("Waiting");
		ActivityItemPK pk = (ActivityItemPK) itemOf(wid, WorkflowStates.READY_MANUAL).getPrimaryKey();
		// Lookups by the key's string form and by the key object must return the same item; a
		// string that is not a key raises WorkflowException.
		assertEquals(pk, client.getActivityItem(pk.toString()).getPrimaryKey());
		assertEquals(pk, local.getActivityItemLocal(pk.toString()).getPrimaryKey());
		assertEquals(pk, local.getActivityItemLocal(pk).getPrimaryKey());
		try {
			client.getActivityItem("no key");
			fail("not a key");
		} catch (WorkflowException e) {
			// expected
		}
		assertTrue(client.WorkitemExists(wid));
		// Removing through the item's workitem must also delete its activity items and its
		// WF_QMEMBERS rows.
		client.RemoveFromWorkflow(client.getActivityItem(pk).getWorkitem());
		assertFalse(local.WorkitemExists(wid));
		assertTrue(items.findItem(wid.intValue()).isEmpty());
		assertEquals(0, TestServer.count("WF_QMEMBERS", "WORKITEMID=?", wid));

		Integer second = create("Waiting");
		local.RemoveFromWorkflow(IpiWorkflowFactoryUtil.getFactory().getWorkitemLocalHome().findByPrimaryKey(second));
		assertFalse(client.WorkitemExists(second));
		try {
			// A second removal of an id already gone must raise WorkflowException.
			client.RemoveFromWorkflow(second);
			fail("gone already");
		} catch (WorkflowException e) {
			// expected
		}
	}

	public void testStats() throws Exception {
		// Enabling through one client is seen by the other, since both report the same setting.
		client.setStatEnabled(true);
		assertTrue(local.isStatEnabled());
		create("Waiting");
		// After getStats(true) reports one arriveInQueue query, the following getStats(false) must
		// no longer list it; resetStats also empties the report.
		assertTrue(client.getStats(true).indexOf("arriveInQueue.query count=1") >= 0);
		assertEquals(-1, local.getStats(false).indexOf("arriveInQueue"));
		create("Waiting");
		client.resetStats();
		assertEquals("", client.getStats(false));
		local.setStatEnabled(false);
		assertFalse(client.isStatEnabled());
		// With statistics disabled, a new workitem adds nothing to the in-memory report.
		create("Waiting");
		assertEquals("", client.getStats(false));

		// Rows written to WF_RAW_STATISTICS are removed only by resetLogStats.
		assertTrue(TestServer.count("WF_RAW_STATISTICS", "TRUE") > 0);
		client.resetLogStats();
		assertEquals(0, TestServer.count("WF_RAW_STATISTICS", "TRUE"));
	}

	public void testDoCheckLogsAndMailsErrors() throws Exception {
		Object error = itemOf(create("Refuse"), WorkflowStates.ERROR).getPrimaryKey();
		StringWriter log = new StringWriter();
		Category.getInstance("wfcheck").addAppender(new WriterAppender(new SimpleLayout(), log));
		// Port 0 takes any free port, bound to loopback with a backlog of 1.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final StringBuffer mail = new StringBuffer();
		Thread smtp = new Thread() {
			public void run() {
				// Accepts one session after another until close; closing the server makes accept
				// throw, and the loop then ends.
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						converse(new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")),
								new OutputStreamWriter(s.getOutputStream(), "UTF-8"), mail);
					} catch (Exception e) {
						// closed
					}
				}
			}
		};
		// A daemon thread cannot keep the JVM alive if the loop is still blocked.
		smtp.setDaemon(true);
		smtp.start();
		HashMap params = new HashMap();
		params.put(WorkflowClient.STATUS_LOG_ON, "true");
		params.put(WorkflowClient.STATUS_LOG_WHERE, "wfcheck");
		params.put(WorkflowClient.STATUS_EMAIL_ON, "true");
		params.put(WorkflowClient.STATUS_EMAIL_FROM, "workflow@localhost");
		params.put(WorkflowClient.STATUS_EMAIL_TO, "ops@localhost");
		params.put(WorkflowClient.STATUS_EMAIL_CC, "lead@localhost");
		params.put(WorkflowClient.STATUS_EMAIL_SUBJECT, "Workflow errors");
		// The mail host and port system properties point the mail sent by doCheck at the local
		// fake server.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
		try {
			client.doCheck(params);
		} finally {
			// Closing in finally ends the SMTP thread even when doCheck throws.
			server.close();
		}
		// The report must reach both the wfcheck log and the mail; the mail transcript must show
		// the To and Cc recipients, the subject header and the error key.
		assertTrue(log.toString(), log.toString().indexOf(error.toString()) >= 0);
		String text = mail.toString();
		assertTrue(text, text.indexOf("RCPT TO: <ops@localhost>") >= 0);
		assertTrue(text, text.indexOf("RCPT TO: <lead@localhost>") >= 0);
		assertTrue(text, text.indexOf("Subject: Workflow errors") >= 0);
		assertTrue(text, text.indexOf(error.toString()) >= 0);
	}

	/**
	 * The server side of one SMTP session, adding the commands and the message to mail.
	 */
	private static void converse(BufferedReader in, Writer out, StringBuffer mail) throws Exception {
		// Starting with "220 ready" as the current line makes the first pass send the greeting.
		// After DATA, message lines are recorded without a reply until ".", which gets "250
		// queued". For example, DATA gets 354, data becomes true, each "Subject: ..." line is
		// skipped by continue, and "." gets "250 queued" and resets data.
		String line = "220 ready";
		boolean data = false;
		do {
			mail.append(line).append('\n');
			if (data && !".".equals(line)) {
				// continue in a do-while goes straight to the condition, so the next line is read
				// while data stays true.
				continue;
			}
			out.write(line.startsWith("220") ? line : data ? "250 queued" : line.startsWith("DATA") ? "354 go on"
					: line.startsWith("QUIT") ? "221 bye" : "250 ok");
			out.write("\r\n");
			out.flush();
			// Only a DATA command switches into message mode; any other replied line, including
			// ".", switches out.
			data = line.startsWith("DATA");
		} while ((line = in.readLine()) != null);
	}

	public void testClientFactory() throws Exception {
		WorkflowClientFactory factory = WorkflowClientFactory.getInstance();
		assertNotNull(factory.getClientHome().create());
		assertNotNull(factory.getClientLocalHome().create());
		assertNotNull(factory.getStateHome());
		assertNotNull(factory.getUserAuditHome());
		assertNotNull(factory.getActivityItemHome());
		assertNotNull(factory.getWorkitemHome());
		// The j2ee user with the right password yields a factory; a wrong password must raise
		// WorkflowException.
		assertNotNull(WorkflowClientFactory.getInstance(null, null, "j2ee", "j2ee").getClientHome());
		try {
			WorkflowClientFactory.getInstance(null, null, "j2ee", "wrong");
			fail("wrong password");
		} catch (WorkflowException e) {
			// expected
		}
		assertNotNull(WorkflowClientFactory.getInstance("localhost", "7001", "j2ee", "j2ee").getClientHome());
	}
}
