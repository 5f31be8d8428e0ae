package com.brarotro.workflow.remote;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.log4j.Category;

/**
 * This class signals that the updates have succeeded but that the audit
 * trail has not been updated.  It is thrown in order to ensure that the full
 * transaction is rolled back.
 */
public class AuditRollbackException  extends Exception{
	/**
	 * Every construction logs a warning, so creating this exception always produces log output.
	 */
	private static Category log =  Category.getInstance(
			AuditRollbackException.class);
	/**
	 * Constructor to help create this exception.
	 */
	public AuditRollbackException() {
		super();
		// A separate exception captures the construction site for the log entry.
		Exception e = new Exception();
		e.fillInStackTrace();
		log.warn("Audit Rollback Initiated", e);
	}
	/**
	 * Constructor to help create this exception.
	 */
	public AuditRollbackException(String msg) {
		super(msg);
		Exception e = new Exception();
		e.fillInStackTrace();
		log.warn("Audit Rollback Initiated", e);
	}
	public AuditRollbackException(Exception cause) {
		// The cause's message is copied into this message, and the cause is kept for
		// printStackTrace.
		super("Audit Rollback Exception with nested exception: "  + cause.getMessage());
		nestedException = cause;
		Exception e = new Exception();
		e.fillInStackTrace();
		log.warn("Audit Rollback Initiated", e);
		log.warn("Audit Rollback Initiated - nested in", cause);
	}

	/**
	 * Holds the cause, which the printStackTrace overrides print after this exception's own trace.
	 */
	private Exception nestedException = null;
	public void printStackTrace() {
		// The no-argument form prints to System.out rather than System.err.
		printStackTrace(System.out);
	}

	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		if (nestedException != null) {
			s.print("Nested In\n");
			nestedException.printStackTrace(s);
		}
	}	

	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		if (nestedException != null) {
			s.print("Nested In\n");
			nestedException.printStackTrace(s);
		}
	}

}
