package com.brarotro.workflow.remote;

import com.brarotro.tools.remote.FactoryException;
import com.brarotro.tools.remote.OutputLogger;
import com.brarotro.workflow.store.IpiWorkflowFactoryBean;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Looks up and caches the local and remote workflow factory homes, revalidating a cached home
 * before reuse.
 */
public final class IpiWorkflowFactoryUtil {

  /**
   * Cached after the first successful lookup and shared by all callers; not synchronized, so
   * concurrent first calls may each do a lookup.
   */
  private static LocalIpiWorkflowFactoryHome home = null;

  public static LocalIpiWorkflowFactory getFactory() throws FactoryException {
    LocalIpiWorkflowFactory c;
    Object obj = null;
    InitialContext ic = null;
    
    try {
      // A cached home can go stale after a redeploy, so it is probed with a real call before being
      // trusted.
      if (home != null) {
        try {
          c = home.create();
          // The result is discarded; the call only proves the created bean works end to end.
          c.getActivityItemHome(); // test it
          return c;
        } catch (Exception e) {
          // if it bombs, clear all homes and release resources
          IpiWorkflowFactoryBean.clearCache();
        }
      }

      // Reached on first use or after the probe failed; the home is looked up again and replaces
      // the cached one.
      ic = new InitialContext();
      // The component-scoped name is tried first; if it fails, the global name is tried, and if
      // that also fails the lookup exception becomes a FactoryException.
      try {
        // try to look it up using the ejb-ref declaration in ejbjar.xml
        obj = ic.lookup("java:comp/env/ejb/IpiWorkflowFactory");
      } catch (Exception e) {
        // Try the short version if running in different app servers
        obj = ic.lookup("ejb/IpiWorkflowFactory");
        OutputLogger.println("Found: ejb/IpiWorkflowFactory");
      }
        
      // narrow is needed for homes obtained over RMI-IIOP, where a plain cast can fail.
      home = (LocalIpiWorkflowFactoryHome) PortableRemoteObject.narrow(obj, LocalIpiWorkflowFactoryHome.class);
      return home.create();
    } catch (Exception e) {
      throw new FactoryException(e);
    } finally {
      // The context is closed on every path, including the early return from the cached home.
      if (ic != null) {
        try {
          ic.close();
        } catch (Exception e) {}
      }
    }
  }

  private static IpiWorkflowFactoryHome rhome = null;

  /**
   * Same flow as getFactory, but it uses the remote home, its own cache and a separate JNDI name.
   */
  public static IpiWorkflowFactory getRemoteFactory() throws FactoryException {
    IpiWorkflowFactory c;
    Object obj = null;
    InitialContext ic = null;

    try {
      if (rhome != null) {
        try {
          c = rhome.create();
          c.getActivityItemHome(); // test it
          return c;
        } catch (Exception e) {
          // if it bombs, clear all homes and release resources
          IpiWorkflowFactoryBean.clearCache();
        }
      }

      ic = new InitialContext();
      try {
        // try to look it up using the ejb-ref declaration in ejbjar.xml
        obj = ic.lookup("java:comp/env/ejb/IpiWorkflowFactoryRemote");
      } catch (Exception e) {
        // Try the short version if running in different app servers
        obj = ic.lookup("ejb/IpiWorkflowFactoryRemote");
      }
      rhome = (IpiWorkflowFactoryHome)  PortableRemoteObject.narrow(obj, IpiWorkflowFactoryHome.class);
      return rhome.create();
    } catch (Exception e) {
      throw new FactoryException(e);
    } finally{
      if (ic != null) {
        try {
          ic.close();
        } catch (Exception e) {}
      }
    }
  }
}
