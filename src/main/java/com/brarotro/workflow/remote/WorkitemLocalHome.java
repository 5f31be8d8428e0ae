/*
 * Local counterpart of WorkitemHome, offering the same create and finders without RemoteException.
 * testLocal creates through it with both remote fields null.
 */
package com.brarotro.workflow.remote;

import java.util.Collection;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home for this object.
 */
public interface WorkitemLocalHome extends javax.ejb.EJBLocalHome {

  WorkitemLocal create (Map properties, String remoteType, Integer remoteId) throws CreateException;

  WorkitemLocal findByPrimaryKey (Integer workitemId) throws FinderException;

  Collection findByRemoteTypeId (String remoteType, Integer remoteId) throws FinderException;

}
