package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.openejb.core.LocalInitialContextFactory;

/**
 * Stand-in for the WebLogic client library: whatever server the URL names, it hands back the
 * context of the container on this machine, logging in with the credentials given.
 */
public class WLInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		return new LocalInitialContextFactory().getInitialContext(environment);
	}
}
