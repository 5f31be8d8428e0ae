/*
 * Remote EJB interface that hands out home interfaces for workflow clients, activity items,
 * workitems, activity states and user audits, so callers reach each bean through one factory.
 */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface IpiWorkflowFactory extends EJBObject {
	public WorkflowClientHome getWorkflowClientHome() throws RemoteException;
	public ActivityItemHome getActivityItemHome() throws RemoteException;
	public WorkitemHome getWorkitemHome() throws RemoteException;
	
	public ActivityStateHome getActivityStateHome() throws RemoteException;
	public ActivityUserAuditHome getActivityUserAuditHome() throws RemoteException;
}
