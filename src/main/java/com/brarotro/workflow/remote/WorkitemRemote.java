package com.brarotro.workflow.remote;

import java.util.Map;

import javax.ejb.Handle;

/**
 * Remote object attached to a workflow workitem.
 */
public interface WorkitemRemote {

    /**
     * Fetches a named value from the remote object.
     */
    Object getValue (String name) throws AuditRollbackException;

    /**
     * Runs a named method on the remote object identified by the given handle.
     *
     * @param arguments a <code>Map</code> of arguments for the method
     */
    boolean runApplication (String methodName, Handle remoteHandle, Map arguments) throws AuditRollbackException;
}
