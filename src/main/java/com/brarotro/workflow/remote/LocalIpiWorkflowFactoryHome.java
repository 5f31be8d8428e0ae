/*
 * Local home whose create() IpiWorkflowFactoryUtil.getFactory calls on its cached or newly
 * looked-up home.
 */
package com.brarotro.workflow.remote;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface LocalIpiWorkflowFactoryHome extends EJBLocalHome {

  public LocalIpiWorkflowFactory create() throws CreateException;
}
