package com.brarotro.workflow.remote;

/**
 * This exception is thrown by the QueueMembersHelper when enqueueing a
 * WorklistItem in the WF_QMEMBERS table does not affect exactly one row.
 */
public class QueueTableException extends Exception {

  public QueueTableException(String message) {
    super(message);
  }
}
