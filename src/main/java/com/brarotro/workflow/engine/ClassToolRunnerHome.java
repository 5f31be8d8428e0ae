package com.brarotro.workflow.engine;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of the ClassToolRunner bean.
 */
public interface ClassToolRunnerHome extends EJBLocalHome {
	/**
	 * ActivityProcessorBean creates one for each tool run, inside its own try.
	 */
	ClassToolRunner create() throws CreateException;
}
