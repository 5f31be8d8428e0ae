/*
 * Keeps one workitem as a row of WF_WORKITEM, with its property map stored as a Java-serialized
 * HashMap and the remote type and id in their own columns. ejbCreate takes the key from
 * WF_WORKITEM_SEQ and inserts the full row at once. ejbLoad rereads the row by the context's key
 * and clears the dirty flag. setData and attachRemoteHandle only change fields and set the flag,
 * so ejbStore issues its UPDATE only after one of them. getRemoteItem turns the stored remote type
 * and id into a live item through a factory instance.
 */
package com.brarotro.workflow.store;

import com.brarotro.workflow.engine.WorkflowEngine;
import com.brarotro.workflow.remote.RemoteWorkitemFactory;
import com.brarotro.workflow.remote.WorkflowException;
import com.brarotro.workflow.remote.WorkitemData;
import com.brarotro.workflow.remote.WorkitemRemote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * A workitem: its properties, kept serialized in WF_WORKITEM, and the remote type and id attached
 * to it.
 */
public class WorkitemBean extends EntityBeanSupport {

	private Integer workitemId;

	private String rmtType;

	private Integer rmtId;

	private HashMap properties;

	/**
	 * Set by setData and attachRemoteHandle and cleared by ejbLoad and ejbStore; a newly created
	 * bean starts false because ejbCreate has already inserted the row.
	 */
	private boolean dirty;

	/**
	 * Closing the stream before toByteArray pushes any buffered bytes into the array; an
	 * IOException is rethrown unchecked as EJBException.
	 */
	private static byte[] serialize(HashMap properties) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(properties);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new EJBException(e);
		}
	}

	/**
	 * Every failure is wrapped in EJBException, including a class that cannot be resolved and a
	 * stored object that is not a HashMap, which fails the cast.
	 */
	private static HashMap deserialize(byte[] bytes) {
		try {
			return (HashMap) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	public Integer ejbCreate(Map properties, String remoteType, Integer remoteId) {
		// Takes the first row of the sequence query; its single column is a Number, narrowed to
		// int for the key.
		Object[] row = (Object[]) Database.query("SELECT NEXT VALUE FOR WF_WORKITEM_SEQ").get(0);
		workitemId = new Integer(((Number) row[0]).intValue());
		// Copies the caller's entries into a new map, so later changes to the argument do not
		// reach the bean; a null map fails here with NullPointerException.
		this.properties = new HashMap(properties);
		rmtType = remoteType;
		rmtId = remoteId;
		Database.update("INSERT INTO WF_WORKITEM (WORKITEMID, RMTTYPE, RMTID, PROPERTIES) VALUES (?, ?, ?, ?)",
				workitemId, rmtType, rmtId, serialize(this.properties));
		return workitemId;
	}

	public void ejbPostCreate(Map properties, String remoteType, Integer remoteId) {
	}

	public Integer ejbFindByPrimaryKey(Integer id) throws FinderException {
		return (Integer) found(id, "SELECT WORKITEMID FROM WF_WORKITEM WHERE WORKITEMID=?", id);
	}

	/**
	 * Both columns are compared with "=", so under SQL rules a null type or id matches no row.
	 */
	public Collection ejbFindByRemoteTypeId(String remoteType, Integer remoteId) {
		return keys(Database.query("SELECT WORKITEMID FROM WF_WORKITEM WHERE RMTTYPE=? AND RMTID=?", remoteType,
				remoteId));
	}

	public void ejbLoad() {
		// The key is read from the entity context, not from the field, because a pooled instance
		// may still hold the state of another workitem.
		workitemId = (Integer) ctx.getPrimaryKey();
		Object[] row = row("SELECT RMTTYPE, RMTID, PROPERTIES FROM WF_WORKITEM WHERE WORKITEMID=?", workitemId);
		rmtType = (String) row[0];
		rmtId = (Integer) row[1];
		// The map is rebuilt from the stored bytes, and dirty is cleared because the fields now
		// equal the row.
		properties = deserialize((byte[]) row[2]);
		dirty = false;
	}

	public void ejbStore() {
		// A bean that was only read skips the UPDATE entirely.
		if (dirty) {
			Database.update("UPDATE WF_WORKITEM SET RMTTYPE=?, RMTID=?, PROPERTIES=? WHERE WORKITEMID=?", rmtType,
					rmtId, serialize(properties), workitemId);
			dirty = false;
		}
	}

	public void ejbRemove() {
		Database.update("DELETE FROM WF_WORKITEM WHERE WORKITEMID=?", workitemId);
	}

	public WorkitemData getData() {
		WorkitemData data = new WorkitemData();
		data.setWorkitemId(workitemId.intValue());
		data.setRemoteType(rmtType);
		data.setRemoteId(rmtId);
		data.setProperties(properties);
		return data;
	}

	public Integer getWorkitemId() {
		return workitemId;
	}

	/**
	 * Takes the properties of the data; the remote type and id are set by attachRemoteHandle.
	 */
	public void setData(WorkitemData data) {
		// Only the properties are taken; this method makes no copy of the map.
		properties = data.getProperties();
		dirty = true;
	}

	public void attachRemoteHandle(String remoteType, Integer remoteId) {
		rmtType = remoteType;
		rmtId = remoteId;
		dirty = true;
	}

	/**
	 * The remote type names a RemoteWorkitemFactory class, which finds the item by the remote id.
	 */
	public WorkitemRemote getRemoteItem() throws WorkflowException {
		// A null or empty type means no remote item is attached.
		if (rmtType == null || rmtType.length() == 0) {
			throw new WorkflowException("No remote item attached to workitem " + workitemId);
		}
		try {
			// The type string is both the name handed to WorkflowEngine.newInstance and the second
			// argument of getItem. With TestRemote's class name and id 700, the item's value
			// becomes that name plus " 700". A negative id makes TestRemote throw FinderException,
			// which is wrapped like any other failure.
			return ((RemoteWorkitemFactory) WorkflowEngine.newInstance(rmtType)).getItem(rmtId, rmtType);
		} catch (Exception e) {
			throw new WorkflowException(e);
		}
	}
}
