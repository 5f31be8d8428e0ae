/*
 * Gives out EJB home objects by JNDI name, caching each after its first lookup. Every getter
 * funnels into lookup, which holds the lock of the static map across the check, the JNDI call and
 * the store, so two callers never look up the same name at once and a later caller waits for an
 * earlier one. Because the map is static, all instances loaded by this class's loader share one
 * cache.
 */
package com.brarotro.workflow.store;

import com.brarotro.workflow.engine.ActivityProcessorHome;
import com.brarotro.workflow.engine.ClassToolRunnerHome;
import com.brarotro.workflow.engine.TransitionHandlerHome;
import com.brarotro.workflow.engine.WorkflowMessageSenderHome;
import com.brarotro.workflow.remote.ActivityItemHome;
import com.brarotro.workflow.remote.ActivityItemLocalHome;
import com.brarotro.workflow.remote.ActivityStateHome;
import com.brarotro.workflow.remote.ActivityUserAuditHome;
import com.brarotro.workflow.remote.WorkflowClientHome;
import com.brarotro.workflow.remote.WorkflowClientLocalHome;
import com.brarotro.workflow.remote.WorkitemHome;
import com.brarotro.workflow.remote.WorkitemLocalHome;
import com.brarotro.workflow.startup.WorkflowStartupHome;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The factory bean behind IpiWorkflowFactory and LocalIpiWorkflowFactory: looks each home up once
 * by its global name and keeps it in a cache shared by all instances.
 */
public class IpiWorkflowFactoryBean extends SessionBeanSupport {

	/**
	 * Keyed by JNDI name; values are the homes exactly as the lookup returned them, before any
	 * cast.
	 */
	private static final Map homes = new HashMap();

	/**
	 * Empties the cache, so that every home is looked up again.
	 */
	public static void clearCache() {
		// Locking the same map as lookup keeps a clear from interleaving with a lookup in
		// progress.
		synchronized (homes) {
			homes.clear();
		}
	}

	private static Object lookup(String name) {
		synchronized (homes) {
			Object home = homes.get(name);
			// A missing entry leads to a JNDI lookup with a new InitialContext, which is closed in
			// finally whether the lookup succeeds or not.
			if (home == null) {
				try {
					InitialContext ic = new InitialContext();
					try {
						home = ic.lookup(name);
					} finally {
						ic.close();
					}
				} catch (NamingException e) {
					// On a NamingException nothing is stored, so the next call for the same name
					// tries the lookup again.
					throw new EJBException(e);
				}
				homes.put(name, home);
			}
			return home;
		}
	}

	public WorkflowClientHome getWorkflowClientHome() {
		return (WorkflowClientHome) lookup("ejb/WorkflowClient");
	}

	public WorkflowClientLocalHome getWorkflowClientLocalHome() {
		return (WorkflowClientLocalHome) lookup("ejb/WorkflowClientLocal");
	}

	public ActivityItemHome getActivityItemHome() {
		return (ActivityItemHome) lookup("ejb/ActivityItem");
	}

	public ActivityItemLocalHome getActivityItemLocalHome() {
		return (ActivityItemLocalHome) lookup("ejb/ActivityItemLocal");
	}

	public WorkitemHome getWorkitemHome() {
		return (WorkitemHome) lookup("ejb/Workitem");
	}

	public WorkitemLocalHome getWorkitemLocalHome() {
		return (WorkitemLocalHome) lookup("ejb/WorkitemLocal");
	}

	public ActivityStateLocalHome getActivityStateLocalHome() {
		return (ActivityStateLocalHome) lookup("ejb/ActivityStateLocal");
	}

	public ActivityUserAuditLocalHome getActivityUserAuditLocalHome() {
		return (ActivityUserAuditLocalHome) lookup("ejb/ActivityUserAuditLocal");
	}

	public ActivityStateHome getActivityStateHome() {
		return (ActivityStateHome) lookup("ejb/ActivityState");
	}

	public ActivityUserAuditHome getActivityUserAuditHome() {
		return (ActivityUserAuditHome) lookup("ejb/ActivityUserAudit");
	}

	public TransitionHandlerHome getTransitionHandlerHome() {
		// The engine and startup homes are looked up under names ending in Local, and each cast
		// below throws ClassCastException if its name is bound to another type.
		return (TransitionHandlerHome) lookup("ejb/TransitionHandlerLocal");
	}

	public ActivityProcessorHome getActivityProcessorHome() {
		return (ActivityProcessorHome) lookup("ejb/ActivityProcessorLocal");
	}

	public WorkflowStartupHome getWorkflowStartupHome() {
		return (WorkflowStartupHome) lookup("ejb/WorkflowStartupLocal");
	}

	public WorkflowMessageSenderHome getWorkflowMessageSenderHome() {
		return (WorkflowMessageSenderHome) lookup("ejb/WorkflowMessageSenderLocal");
	}

	public ClassToolRunnerHome getClassToolRunnerHome() {
		return (ClassToolRunnerHome) lookup("ejb/ClassToolRunnerLocal");
	}
}
