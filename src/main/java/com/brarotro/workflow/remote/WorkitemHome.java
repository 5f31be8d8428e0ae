/*
 * Remote home for workitem beans. It creates a workitem from a property map plus an optional
 * remote type and id, or finds workitems by Integer key or by remote type and id.
 */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * Home for this object.
 */
public interface WorkitemHome extends javax.ejb.EJBHome {
    
    Workitem create (Map properties, String remoteType, Integer remoteId) throws CreateException, RemoteException;
    
    Workitem findByPrimaryKey (Integer workitemId) throws FinderException, RemoteException;
    
    Collection findByRemoteTypeId (String remoteType, Integer remoteId) throws FinderException, RemoteException;
    
}
