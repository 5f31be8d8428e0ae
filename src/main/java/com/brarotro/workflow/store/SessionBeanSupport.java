package com.brarotro.workflow.store;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Common part of the stateless session beans: the context and the callbacks they leave empty.
 */
public abstract class SessionBeanSupport implements SessionBean {

	protected SessionContext ctx;

	/**
	 * A stateless bean needs a no-argument ejbCreate; this one sets up nothing.
	 */
	public void ejbCreate() {
	}

	public void setSessionContext(SessionContext ctx) {
		this.ctx = ctx;
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}
}
