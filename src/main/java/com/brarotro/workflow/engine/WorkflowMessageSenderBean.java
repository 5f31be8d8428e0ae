package com.brarotro.workflow.engine;

import com.brarotro.workflow.remote.ActivityItemPK;
import com.brarotro.workflow.store.SessionBeanSupport;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;

/**
 * Puts an activity item on the engine's queue once the caller's transaction commits, so that the
 * engine never reads a row that is not yet committed.
 */
public class WorkflowMessageSenderBean extends SessionBeanSupport {

	public void send(final ActivityItemPK pk) {
		try {
			InitialContext ic = new InitialContext();
			try {
				TransactionSynchronizationRegistry registry = (TransactionSynchronizationRegistry) ic
						.lookup("java:comp/TransactionSynchronizationRegistry");
				registry.registerInterposedSynchronization(new Synchronization() {
					public void beforeCompletion() {
					}

					public void afterCompletion(int status) {
						if (status == Status.STATUS_COMMITTED) {
							WorkflowEngine.getInstance2().enqueue(pk);
						}
					}
				});
			} finally {
				ic.close();
			}
		} catch (NamingException e) {
			throw new EJBException(e);
		}
	}
}
