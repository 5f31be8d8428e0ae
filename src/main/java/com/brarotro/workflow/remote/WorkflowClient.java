/*
 * Remote component interface of the workflow client bean, obtained from
 * WorkflowClientHome.create(). It moves activity items through initiate, complete and cancel,
 * creates and removes workitems, lists items per activity or process, and controls statistics. As
 * an EJBObject, each method declares RemoteException.
 */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;
import javax.ejb.Handle;

public interface WorkflowClient extends EJBObject
{
    /**
     * Each value is the lowercased identifier without underscores, for example STATUS_EMAIL_TO is
     * "statusemailto". Changing a value changes the key that any code matching on the string sees.
     */
    static public final String STATUS_ERROR_1 = "statuserror1";
    
    static public final String STATUS_ERROR_2 = "statuserror2";
    
    static public final String STATUS_ERROR_3 = "statuserror3";
    
    static public final String STATUS_ERROR_4 = "statuserror4";
    
    static public final String STATUS_ERROR_5 = "statuserror5";
    
    static public final String STATUS_ERROR_6 = "statuserror6";
    
    static public final String STATUS_FREQ_WHEN = "statusfreqwhen";
    
    static public final String STATUS_EMAIL_ON = "statusemailon";
    
    
    static public final String STATUS_EMAIL_RESEND = "statusemailresend";
    
    static public final String STATUS_EMAIL_FROM = "statusemailfrom";
    
    static public final String STATUS_EMAIL_TO = "statusemailto";
    
    static public final String STATUS_EMAIL_CC = "statusemailcc";
    
    static public final String STATUS_EMAIL_BCC = "statusemailbcc";
    
    static public final String STATUS_EMAIL_SUBJECT = "statusemailsubject";
    
    static public final String STATUS_LOG_ON = "statuslogon";
    
    static public final String STATUS_LOG_WHERE = "statuslogwhere";
    
    public void cancelProcessing(ActivityItem ai) throws WorkflowException, RemoteException;
    
    /**
     * Unlike cancelProcessing and initiateProcessing, this one also declares
     * AuditRollbackException, the exception that audit callbacks such as WorkflowAuditor throw.
     */
    public void completeProcessing(ActivityItem ai) throws WorkflowException, AuditRollbackException, RemoteException;
    
    /**
     * Creates a workitem in the process at the given activity, like createWorkitemLocal; the
     * returned handle refers to the created workitem.
     */
    public Handle createWorkitem(String processId, String activityId, Map params,
      String userId, Integer parentId, int priority) throws WorkflowException, RemoteException;
    
    /**
     * These queries take process and activity ids and return untyped Lists, so callers must know
     * the element type.
     */
    public List getErrorListForActivity(String processId, String activityId)
      throws WorkflowException, RemoteException;
    
    public List getOutboundListForActivity(String processId, String activityId)
      throws WorkflowException, RemoteException;
    
    public List getInboundListForActivity(String processId, String activityId)
      throws WorkflowException, RemoteException;
    
    public List getErrorListForProcess(String processId) throws WorkflowException, RemoteException;
    
    public List getWorkListForActivity(String processId, String activityId)
      throws WorkflowException, RemoteException;
    
    public void initiateProcessing(ActivityItem ai) throws WorkflowException, RemoteException;
    
    /**
     * The same item is found either by a String key or by an ActivityItemPK.
     */
    public ActivityItem getActivityItem(String primaryKey) throws WorkflowException, RemoteException;
    
    public ActivityItem getActivityItem(ActivityItemPK primaryKey) throws WorkflowException, RemoteException;
    
    public void RemoveFromWorkflow(Workitem item) throws WorkflowException, AuditRollbackException,
      RemoteException;
    
    /**
     * Removes by the Integer piid instead of a Workitem; both forms may throw
     * AuditRollbackException.
     */
    public void RemoveFromWorkflow(Integer piid) throws WorkflowException, AuditRollbackException,
      RemoteException;
      
    public boolean WorkitemExists(Integer piid) throws WorkflowException, RemoteException;
    
    public void doCheck(Object params) throws RemoteException;
    
    public ArrayList getAllErrors(HashMap map) throws RemoteException;
    
    /**
     * getStats returns statistics as text and takes a clear flag; setStatEnabled and isStatEnabled
     * switch collection on or off and report its state.
     */
    public String getStats(boolean clear) throws RemoteException;
    
    public void resetStats() throws RemoteException;
    
    public void resetLogStats() throws RemoteException;
    
    public void setStatEnabled(boolean value) throws RemoteException;
    
    public boolean isStatEnabled() throws RemoteException;
}
