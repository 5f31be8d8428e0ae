package com.brarotro.workflow.engine;

import com.brarotro.workflow.remote.ActivityItemPK;

import javax.ejb.EJBLocalObject;

/**
 * Processes one queued activity item for the engine.
 */
public interface ActivityProcessor extends EJBLocalObject {

	/**
	 * Looks the item up itself; an item already gone or no longer READY is skipped.
	 */
	void process(ActivityItemPK pk) throws Exception;
}
