package com.brarotro.workflow.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;

/**
 * Common part of the bean-managed entity beans: the context, the callbacks they leave empty, and
 * turning rows into primary keys.
 */
public abstract class EntityBeanSupport implements EntityBean {

	protected EntityContext ctx;

	public void setEntityContext(EntityContext ctx) {
		this.ctx = ctx;
	}

	public void unsetEntityContext() {
		ctx = null;
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	/**
	 * The primary key of a row that a finder selected: by default its first column.
	 */
	protected Object key(Object[] row) {
		// Beans whose key spans several columns override this.
		return row[0];
	}

	protected Collection keys(List rows) {
		Collection keys = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			keys.add(key((Object[]) it.next()));
		}
		return keys;
	}

	/**
	 * The key given, when the query finds its row.
	 */
	protected Object found(Object pk, String sql, Object... args) throws ObjectNotFoundException {
		// Any row at all counts as found. An empty result becomes ObjectNotFoundException, the
		// finder's checked exception, not a null key.
		if (Database.query(sql, args).isEmpty()) {
			throw new ObjectNotFoundException("Not found: " + pk);
		}
		return pk;
	}

	/**
	 * The one row of this bean's key, for ejbLoad.
	 */
	protected Object[] row(String sql, Object... args) {
		List rows = Database.query(sql, args);
		if (rows.isEmpty()) {
			// NoSuchEntityException is a runtime EJBException, so the container discards the
			// instance and rolls the transaction back.
			throw new NoSuchEntityException("Removed: " + ctx.getPrimaryKey());
		}
		return (Object[]) rows.get(0);
	}

	/**
	 * Whether a finder's argument matches a field of a key; a null argument matches any.
	 */
	protected static boolean matches(String wanted, String field) {
		// A non-null argument never matches a null field.
		return wanted == null || wanted.equals(field);
	}

	/**
	 * The key given, when the engine's live counters hold it.
	 */
	protected static Object foundIn(Object pk, Map live) throws ObjectNotFoundException {
		if (!live.containsKey(pk)) {
			throw new ObjectNotFoundException("Not found: " + pk);
		}
		return pk;
	}

	/**
	 * The live counters of this bean's key, for ejbLoad.
	 */
	protected Object loadedFrom(Map live) {
		// A key mapped to null counts as removed, the same as a missing key.
		Object counters = live.get(ctx.getPrimaryKey());
		if (counters == null) {
			throw new NoSuchEntityException("Removed: " + ctx.getPrimaryKey());
		}
		return counters;
	}
}
