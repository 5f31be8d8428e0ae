/*
 * Key for a per-user audit row made of activity, item state, process and user. equals compares all
 * four strings, and hashCode hashes their concatenation.
 */
package com.brarotro.workflow.remote;

import java.io.Serializable;

public final class ActivityUserAuditPK implements Serializable {
	public String activityId;
	public String itemState;
	public String workflowProcessId;
	public String user;
	public ActivityUserAuditPK() {
		super();
	}
	public ActivityUserAuditPK(String activityId, String itemState, String workflowProcessId, String user) {
		super();
		this.activityId = activityId;
		this.itemState = itemState;
		this.workflowProcessId=workflowProcessId;
		this.user = user;
	}
	public boolean equals(Object obj) {
		// Two keys are equal only when all four fields match, including user.
		if (this.getClass().equals(obj.getClass())) {
			ActivityUserAuditPK that = (ActivityUserAuditPK) obj;
			return this.activityId.equals(that.activityId)
				&& this.itemState.equals(that.itemState)
				&& this.user.equals(that.user)
				&& this.workflowProcessId.equals(that.workflowProcessId);
		} else {
			return false;
		}
	}
	public int hashCode() {
		// No real separators divide the fields, so shifting characters between neighbouring fields
		// gives the same hash. Such keys collide, but equals keeps them apart.
		return (activityId+ "" + itemState + user+ "" + workflowProcessId).hashCode();
	}
	public String getActivityId() {
		return activityId;
	}
	public String getItemState() {
		return itemState;
	}
	public String getWorkflowProcessId() {
		return workflowProcessId;
	}
	public void setActivityId(String newActivityId) {
		activityId = newActivityId;
	}
	public void setItemState(String newState) {
		itemState = newState;
	}
	public void setWorkflowProcessId(String newWorkflowProcessId) {
		workflowProcessId=newWorkflowProcessId;
	}
	public String toString() {
		// Printed in process, activity, user, state order, which differs from the constructor's
		// argument order.
		return this.getWorkflowProcessId() + "." + this.getActivityId() + "." + this.getUser() + "." + this.getItemState();
	}
	public String getUser() {
		return user;
	}
	public void setUser(String newUser) {
		user = newUser;
	}
}
