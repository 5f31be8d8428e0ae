package com.brarotro.workflow.store;

import javax.ejb.EJBLocalObject;

/**
 * Local view of the saved counters of one activity and item state.
 */
public interface ActivityStateLocal extends EJBLocalObject {
}
