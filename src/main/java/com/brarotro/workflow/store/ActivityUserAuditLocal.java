package com.brarotro.workflow.store;

import javax.ejb.EJBLocalObject;

/**
 * Local view of the saved counters of one user in an activity and item state.
 */
public interface ActivityUserAuditLocal extends EJBLocalObject {
}
