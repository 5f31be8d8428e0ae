/*
 * Callback for audit notifications on an activity item handle; a failure is signalled with
 * AuditRollbackException.
 */
package com.brarotro.workflow.remote;

import javax.ejb.Handle;

public interface WorkflowAuditor
{
    public void stateChangeNotification(Handle aih, String stateid, String wfPid)
      throws AuditRollbackException;
    
    public void stateArrivalNotification(Handle aih, String stateid, String wfPid, String trid, String userid)
      throws AuditRollbackException;
}
