package com.brarotro.workflow;

import com.brarotro.workflow.remote.RemoteWorkitemFactory;
import com.brarotro.workflow.remote.WorkitemRemote;

import java.io.Serializable;
import java.util.Map;

import javax.ejb.FinderException;
import javax.ejb.Handle;

/**
 * An application's remote workitems: the factory finds one for any id but a negative one, and the
 * item tells its id and type.
 */
public class TestRemote implements RemoteWorkitemFactory, WorkitemRemote, Serializable {

	private String value;

	/**
	 * aid receives the workitem's remote type, as WorkitemBean passes it. This returns itself, so
	 * value holds only the last call's type and id.
	 */
	public WorkitemRemote getItem(Integer piid, String aid) throws FinderException {
		if (piid.intValue() < 0) {
			throw new FinderException("no remote item " + piid);
		}
		value = aid + " " + piid;
		return this;
	}

	/**
	 * The name is ignored; every name gives the same value.
	 */
	public Object getValue(String name) {
		return value;
	}

	public boolean runApplication(String methodName, Handle remoteHandle, Map arguments) {
		return false;
	}
}
