/*
 * Subclass of WorkflowException that only adds a no-argument constructor and a message
 * constructor.
 */
package com.brarotro.workflow.remote;

/**
 * <code>WorkflowBeanException</code> extends from <code>WorkflowException</code>.
 */

public class WorkflowBeanException extends WorkflowException {

  public WorkflowBeanException() {
    super();
  }

  public WorkflowBeanException(String message) {
    super(message);
  }
}
