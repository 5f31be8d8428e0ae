package com.brarotro.workflow.remote;

import javax.ejb.EJBLocalObject;

/**
 * Represents a single workflow workitem.
 */
public interface WorkitemLocal extends javax.ejb.EJBLocalObject {

  WorkitemData getData ();

  /**
   * Returned boxed; callers that unbox it with intValue throw if it is null.
   */
  Integer getWorkitemId ();

  void setData (WorkitemData data);

  /**
   * Attaches a remote type and id to this workitem.
   */
  void attachRemoteHandle (String remoteType, Integer remoteId);

  /**
   * Returns the remote item attached to this workitem.
   *
   * @return a <code>WorkitemRemote</code> value
   * @exception WorkflowException if the remote item cannot be obtained
   */
  WorkitemRemote getRemoteItem () throws WorkflowException;

}
