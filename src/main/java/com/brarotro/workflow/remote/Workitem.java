package com.brarotro.workflow.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Represents a single workflow workitem.
 */
public interface Workitem extends javax.ejb.EJBObject {
    
    /**
     * Returns the workitem's data, including its property map.
     */
    WorkitemData getData () throws RemoteException;

    Integer getWorkitemId () throws RemoteException;

    void setData (WorkitemData data) throws RemoteException;

    /**
     * Attaches a remote type and id to this workitem.
     */
    void attachRemoteHandle (String remoteType, Integer remoteId) throws RemoteException;

    /**
     * Returns the remote item attached to this workitem.
     *
     * @return a <code>WorkitemRemote</code> value
     * @exception WorkflowException if the remote item cannot be obtained
     */
    WorkitemRemote getRemoteItem () throws WorkflowException, RemoteException;
    
}
