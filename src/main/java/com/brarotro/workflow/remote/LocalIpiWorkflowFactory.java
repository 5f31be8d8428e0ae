/*
 * Local view of the factory bean that hands out home interfaces for the workflow beans, most of
 * them offered as both a remote and a local home, plus the engine and startup homes.
 * IpiWorkflowFactoryUtil.getFactory creates instances from LocalIpiWorkflowFactoryHome and keeps
 * that home in a static field between calls.
 */
package com.brarotro.workflow.remote;

import com.brarotro.workflow.engine.ActivityProcessorHome;
import com.brarotro.workflow.engine.ClassToolRunnerHome;
import com.brarotro.workflow.engine.TransitionHandlerHome;
import com.brarotro.workflow.engine.WorkflowMessageSenderHome;
import com.brarotro.workflow.startup.WorkflowStartupHome;
import com.brarotro.workflow.store.ActivityStateLocalHome;
import com.brarotro.workflow.store.ActivityUserAuditLocalHome;

import javax.ejb.EJBLocalObject;

public interface LocalIpiWorkflowFactory extends EJBLocalObject {

  public WorkflowClientHome getWorkflowClientHome();

  public WorkflowClientLocalHome getWorkflowClientLocalHome();

  /**
   * IpiWorkflowFactoryUtil calls this right after create() on its cached home as a probe. Any
   * exception makes it clear IpiWorkflowFactoryBean's cache and look the home up again.
   */
  public ActivityItemHome getActivityItemHome();

  public ActivityItemLocalHome getActivityItemLocalHome();

  public WorkitemHome getWorkitemHome();

  public WorkitemLocalHome getWorkitemLocalHome();

  public ActivityStateLocalHome getActivityStateLocalHome();

  public ActivityUserAuditLocalHome getActivityUserAuditLocalHome();

  public ActivityStateHome getActivityStateHome();

  public ActivityUserAuditHome getActivityUserAuditHome();

  public TransitionHandlerHome getTransitionHandlerHome();

  public ActivityProcessorHome getActivityProcessorHome();

  public WorkflowStartupHome getWorkflowStartupHome();

  public WorkflowMessageSenderHome getWorkflowMessageSenderHome();

  public ClassToolRunnerHome getClassToolRunnerHome();
}
