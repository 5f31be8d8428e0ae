/*
 * Remote home whose no-argument create returns an IpiWorkflowFactory reference.
 */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface IpiWorkflowFactoryHome extends EJBHome {
	public IpiWorkflowFactory create() throws CreateException, RemoteException;
}
