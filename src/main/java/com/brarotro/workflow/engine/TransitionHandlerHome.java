package com.brarotro.workflow.engine;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of the TransitionHandler bean.
 */
public interface TransitionHandlerHome extends EJBLocalHome {
	/**
	 * Created for each move, by ActivityProcessorBean and by manual moves.
	 */
	TransitionHandler create() throws CreateException;
}
