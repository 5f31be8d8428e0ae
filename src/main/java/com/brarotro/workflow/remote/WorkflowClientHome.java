/*
 * Remote home whose create() yields a WorkflowClient; WorkflowClientFactory.getClientHome returns
 * it from the remote factory.
 */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WorkflowClientHome extends EJBHome
{
    public WorkflowClient create() throws CreateException, RemoteException;
}
