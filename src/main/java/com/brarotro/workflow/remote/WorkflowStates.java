/*
 * String constants that name activity item states and are passed to finders such as
 * findItemsInState; the values are lowercase, e.g. READY_MANUAL is "ready_manual".
 */
package com.brarotro.workflow.remote;

public final class WorkflowStates
{

	public static final String READY = "ready";
	public static final String INBOUND="inbound";
	public static final String OUTBOUND="outbound";
	public static final String READY_MANUAL="ready_manual";
	public static final String ERROR="error";
	public static final String DELETE="delete";
	public static final String MERGED="merged";
	public static final String SLEEPING="sleeping";
	public static final String REMOVED="removed";
    public static final String JOIN = "join";
}
