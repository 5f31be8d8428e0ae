package com.brarotro.workflow;

import com.brarotro.tools.remote.ConfigFileTool;
import com.brarotro.tools.remote.IpiToolsFactoryUtil;
import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.remote.IpiWorkflowFactoryUtil;
import com.brarotro.workflow.remote.ReportHelper;
import com.brarotro.workflow.remote.WorkflowPackageList;
import com.brarotro.workflow.startup.WorkflowStartup;
import com.brarotro.workflow.startup.WorkflowStartupMain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.concurrent.Callable;

import junit.framework.Assert;

/**
 * Starts the server in this JVM as the program does, on the definitions a test needs, and reads
 * its database.
 */
public final class TestServer {

	/**
	 * The application's lookup of report values: each variable's name and the instance id.
	 */
	public static final ReportHelper.VariableLookup LOOKUP = new ReportHelper.VariableLookup() {
		// Each variable is given its own name followed by the instance id, so "a" for piid 601
		// becomes "a601". QueueReportTest checks for exactly these values.
		public void setStatement(HashMap map, Integer piid, String[] vars) {
			for (int i = 0; i < vars.length; i++) {
				map.put(vars[i], vars[i] + piid);
			}
		}
	};

	private TestServer() {
	}

	/**
	 * Starts, or restarts, the engine on the definitions of that checkout file, or on the shipped
	 * workflow.xml when it is null.
	 */
	public static void load(String definitions) throws Exception {
		if (definitions == null) {
			// Drops the definitions set by an earlier load, so a load of null does not keep
			// running on another test's file.
			IpiToolsFactoryUtil.getFactory().getConfigFileHome().remove("workflow.xml");
		} else {
			new ConfigFileTool().setConfigFileFromDiskFile("workflow.xml", definitions);
		}
		// The first call starts the engine. Later calls shut it down and start it again so the new
		// definitions are read.
		if (!WorkflowEngine.isRunning()) {
			WorkflowStartupMain.startupInternal(true, true);
		} else {
			WorkflowStartup st = IpiWorkflowFactoryUtil.getFactory().getWorkflowStartupHome().create();
			st.shutdown();
			st.startup(true);
		}
	}

	/**
	 * The Jobs process of src/test/jobs.xml, its report columns and lookup, and this package in
	 * the package list.
	 */
	public static void loadJobs() throws Exception {
		// Every setUp comes through here, so the package is added only once.
		if (!WorkflowPackageList.packages.contains("com.brarotro.workflow")) {
			WorkflowPackageList.packages.add("com.brarotro.workflow");
		}
		load("/src/test/jobs.xml");
		String[] vars = ReportHelper.getAllVariables();
		for (int i = 0; i < vars.length; i++) {
			// There is one VARCHAR column for each report variable. IF NOT EXISTS lets every
			// test's setUp run this again.
			update("ALTER TABLE WF_RAW_STATISTICS ADD COLUMN IF NOT EXISTS " + vars[i] + " VARCHAR(255)");
		}
		ReportHelper.setVariableLookup(LOOKUP);
		// Clears a refusal that a failed test may have left set, so it does not carry into the
		// next test.
		TestAuditor.refuse = false;
	}

	private static Connection connect() throws Exception {
		// The named in-memory H2 database, reached by name from this JVM.
		return DriverManager.getConnection("jdbc:h2:mem:docmgr", "sa", "");
	}

	private static PreparedStatement prepare(Connection con, String sql, Object[] args) throws Exception {
		PreparedStatement stmt = con.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			// JDBC parameters are numbered from 1.
			stmt.setObject(i + 1, args[i]);
		}
		return stmt;
	}

	public static void update(String sql, Object... args) throws Exception {
		Connection con = connect();
		try {
			prepare(con, sql, args).executeUpdate();
		} finally {
			// Closing the connection also ends its statement and result set.
			con.close();
		}
	}

	/**
	 * The first column of the first row, as a string; null with no row.
	 */
	public static String value(String sql, Object... args) throws Exception {
		Connection con = connect();
		try {
			ResultSet rs = prepare(con, sql, args).executeQuery();
			// String.valueOf turns a SQL NULL in the first column into "null", which differs from
			// the null for no row.
			return rs.next() ? String.valueOf(rs.getObject(1)) : null;
		} finally {
			con.close();
		}
	}

	public static int count(String table, String where, Object... args) throws Exception {
		// Only args are bound, while table and where go into the SQL text as given. COUNT(*)
		// always gives one row, so parseInt never gets null.
		return Integer.parseInt(value("SELECT COUNT(*) FROM " + table + " WHERE " + where, args));
	}

	/**
	 * Waits up to 20 seconds for the engine to bring about the condition.
	 */
	public static void await(String what, Callable done) throws Exception {
		// 200 tries with a 100 ms sleep between them make about 20 seconds, plus the time the
		// checks take.
		for (int i = 0; i < 200; i++) {
			// A null or non-Boolean answer counts as not yet done.
			if (Boolean.TRUE.equals(done.call())) {
				return;
			}
			Thread.sleep(100);
		}
		Assert.fail("Timed out waiting for " + what);
	}
}
