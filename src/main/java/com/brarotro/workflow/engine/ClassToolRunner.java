package com.brarotro.workflow.engine;

import com.brarotro.workflow.remote.ActivityItemLocal;

import java.util.Map;

import javax.ejb.EJBLocalObject;

/**
 * Runs the class tool of an automatic activity on an item.
 */
public interface ClassToolRunner extends EJBLocalObject {

	/**
	 * Returns TRUE to move the item on; the caller treats any other result as failure.
	 */
	Boolean runTool(String toolClass, ActivityItemLocal ai, Map params) throws Exception;
}
