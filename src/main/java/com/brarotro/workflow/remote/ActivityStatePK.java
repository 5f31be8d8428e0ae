/*
 * Key for an activity-state row made of activity, item state and process. equals compares all
 * three strings, and hashCode hashes their concatenation.
 */
package com.brarotro.workflow.remote;

import java.io.Serializable;

public final class ActivityStatePK implements Serializable {
	public String activityId;
	public String itemState;
	public String workflowProcessId;

	public ActivityStatePK() {
		super();
	}
	public ActivityStatePK(String activityId, String itemState, String workflowProcessId) {
		super();
		this.activityId = activityId;
		this.itemState = itemState;
		this.workflowProcessId=workflowProcessId;
	}
	public boolean equals(Object obj) {
		if (this.getClass().equals(obj.getClass())) {
			ActivityStatePK that = (ActivityStatePK) obj;
			return this.activityId.equals(that.activityId)
				&& this.itemState.equals(that.itemState)
				&& this.workflowProcessId.equals(that.workflowProcessId);
		} else {
			return false;
		}
	}
	public int hashCode() {
		// The empty string adds no separator, so ("ab","c","p") and ("a","bc","p") both hash
		// "abcp". Such keys collide, but equals still tells them apart.
		return (activityId+ "" + itemState + workflowProcessId).hashCode();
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
		// Printed in process, activity, state order, unlike the constructor's argument order.
		return this.getWorkflowProcessId() + "." + this.getActivityId() + "." + this.getItemState();
	}
}
