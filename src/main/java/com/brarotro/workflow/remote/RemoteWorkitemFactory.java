/*
 * Finds a remote workitem by piid and activity id, declaring FinderException for failed finds.
 */
package com.brarotro.workflow.remote;

import javax.ejb.FinderException;

public interface RemoteWorkitemFactory {
  public WorkitemRemote getItem(Integer piid, String aid) throws FinderException;
}
