/*
 * Hands out home interfaces for the workflow beans by delegating to IpiWorkflowFactoryUtil. Remote
 * homes come from getRemoteFactory and the client local home from getFactory, with
 * FactoryException and RemoteException rewrapped as WorkflowException. One shared instance is
 * built in the static initializer with a default InitialContext. getInstance with server,
 * application and credentials builds a new instance on every call. Both constructors pass their
 * context to getHomes, which keeps nothing, so instances hold no state and each accessor does its
 * own factory lookup.
 */
package com.brarotro.workflow.remote;

import com.brarotro.tools.remote.FactoryException;
import com.brarotro.tools.remote.IpiRuntimeException;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class WorkflowClientFactory
{
    private static WorkflowClientFactory _inst = null;
   
    /**
     * If construction fails here, the class stays uninitialised. The IpiRuntimeException surfaces
     * as ExceptionInInitializerError on first use, and later uses fail with NoClassDefFoundError.
     */
    static
    {
        try
        {
            _inst = new WorkflowClientFactory();
        }
        catch(Exception e)
        {
            throw new IpiRuntimeException(e);
        }
    }
    
    //==========================================================================
    /**
     * Creates factory using default context.
     * @throws WorkflowException
     */
    public WorkflowClientFactory() throws WorkflowException
    {
        InitialContext initContext = null;

        try
        {
            initContext = new InitialContext();
            
            getHomes(initContext);
        }
        catch(Exception e)
        {
            // Only the cause's message text is kept in the new WorkflowException.
            throw new WorkflowException("Unable to get home interfaces: " + e.getMessage());
        }
        finally
        {
            // The default context is closed whether or not getHomes succeeds, and a failure to
            // close is ignored.
            if(initContext != null)
            {
                try{initContext.close();}catch(NamingException ne){}
            }
        }
    }
    
    //==========================================================================
    /**
     * Creates factory using used-workspecific application context. This requires
     * use of EJB client library used by the application it is deployed to.
     * 
     * @param server - deployment server
     * @param application - deployed app context
     * @param user - user id 
     * @param password - user password
     * @throws WorkflowException
     */
    public WorkflowClientFactory(String server, String application, String user, String password)
        throws WorkflowException
    {
        try
        {
            String url = null;
            String fact = null;
            // System properties serve as defaults, so any JNDI setting not set below comes from
            // them.
            Properties ht = new Properties(System.getProperties());

            // When server or application is null, no provider URL or factory is set, and only the
            // credentials are added to the defaults.
            if ((server != null) && (application != null))
            {
                //running as a remote client
                try
                {
                    Class.forName("com.evermind.server.ApplicationClientInitialContextFactory");
                    url = "ormi://" + server + "/" + application;
                    fact = "com.evermind.server.ApplicationClientInitialContextFactory";
                }
                catch(Exception e)
                {
                    try
                    {
                        Class.forName("weblogic.jndi.WLInitialContextFactory");
                        url = "t3://"  + server + ":" + application;
                        fact= "weblogic.jndi.WLInitialContextFactory";
                    }
                    catch (Exception e2)
                    {
                        // The outer handler catches this, so the caller sees "Unable to get home
                        // interfaces: Unable to find Orion or WebLogic".
                        throw new WorkflowException("Unable to find Orion or WebLogic");
                    }
                }
                
                ht.setProperty(Context.PROVIDER_URL, url);
                ht.setProperty(Context.INITIAL_CONTEXT_FACTORY         , fact);
            }
            // Properties rejects null values, so a null user or password throws here and reaches
            // the caller as WorkflowException.
            ht.setProperty(Context.SECURITY_PRINCIPAL  , user);
            ht.setProperty(Context.SECURITY_CREDENTIALS, password);
            
            // This context goes only to getHomes, which ignores it. The home accessors look up
            // through IpiWorkflowFactoryUtil's own default InitialContext.
            getHomes(new InitialContext(ht));
        }
        catch(Exception e)
        {
            throw new WorkflowException("Unable to get home interfaces: " + e.getMessage());
        }
    }

    //==========================================================================
    /**
     * Gets home for WorkflowClient.
     * Preferabe method to gain access to this home interface is
     * by making WorkflowClientFactory reference an EJB reference in application's ejb-jar.xml
     * 
     * @return WorkflowClientHome
     * @throws WorkflowException
     */
    public WorkflowClientHome getClientHome() throws WorkflowException
    {
        try
        {
            // Each call goes through getRemoteFactory, which creates a factory from its cached
            // home and probes it, redoing the JNDI lookup if the probe fails.
            return IpiWorkflowFactoryUtil.getRemoteFactory().getWorkflowClientHome();
        }
        catch(FactoryException fe)
        {
            throw new WorkflowException(fe);
        }
        catch(RemoteException re)
        {
            throw new WorkflowException(re);
        }
    }
    
    //==========================================================================
    /**
     * Returns client implementation specific LocalHome interface for working with the workflow. 
     * Preferabe method to gain access to this home interface is
     * by making WorkflowClientFactory reference an EJB reference in application's ejb-jar.xml
     * 
     * @return WorkflowClientLocalHome
     * @throws WorkflowException
     */
    public WorkflowClientLocalHome getClientLocalHome() throws WorkflowException
    {
        // Only FactoryException is caught, because the local factory's methods declare no
        // RemoteException.
        try
        {
            return IpiWorkflowFactoryUtil.getFactory().getWorkflowClientLocalHome();
        }
        catch(FactoryException fe)
        {
            throw new WorkflowException(fe);
        }
    }
    
    
    //==========================================================================    
    private void getHomes(InitialContext wfc) throws NamingException
    {
        // nothing is cached here; homes are obtained through IpiWorkflowFactoryUtil
    }
    
    //==========================================================================    
    public ActivityStateHome getStateHome() throws WorkflowException
    {
        try
        {
            return IpiWorkflowFactoryUtil.getRemoteFactory().getActivityStateHome();
        }
        catch(FactoryException fe)
        {
            throw new WorkflowException(fe);
        }
        catch(RemoteException re)
        {
            throw new WorkflowException(re);
        }
    }
    
    //==========================================================================
    public ActivityUserAuditHome getUserAuditHome() throws WorkflowException
    {
        try
        {
            return IpiWorkflowFactoryUtil.getRemoteFactory().getActivityUserAuditHome();
        }
        catch(FactoryException fe)
        {
            throw new WorkflowException(fe);
        }
        catch(RemoteException re)
        {
            throw new WorkflowException(re);
        }
    }
    
    //==========================================================================
    public ActivityItemHome getActivityItemHome() throws WorkflowException
    {
        try
        {
            return IpiWorkflowFactoryUtil.getRemoteFactory().getActivityItemHome();
        }
        catch(FactoryException fe)
        {
            throw new WorkflowException(fe);
        }
        catch(RemoteException re)
        {
            throw new WorkflowException(re);
        }
    }
    
    //==========================================================================
    public WorkitemHome getWorkitemHome() throws WorkflowException
    {
        try
        {
            return IpiWorkflowFactoryUtil.getRemoteFactory().getWorkitemHome();
        }
        catch(FactoryException fe)
        {
            throw new WorkflowException(fe);
        }
        catch(RemoteException re)
        {
            throw new WorkflowException(re);
        }
    }
    
    //==========================================================================
    public static WorkflowClientFactory getInstance() throws WorkflowException
    {
        // Returns the instance built by the static initializer; if that had failed, the class
        // could not be used at all, so this is not null.
        return _inst;
    }
    
    //==========================================================================
    public static WorkflowClientFactory getInstance(String server, String app, String user, String pw)
      throws WorkflowException
    {
        // Not cached: each call runs the JNDI setup in the constructor again.
        return new WorkflowClientFactory(server, app, user, pw);
    }
}
