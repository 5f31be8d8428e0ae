/*
 * Composite key of an activity item: process, activity, arrival transition and workitem number.
 * equals compares all four, and hashCode sums their hashes and caches the result, which the
 * setters reset. toString joins the fields with dots in process, activity, transition, workitem
 * order.
 */
package com.brarotro.workflow.remote;

import java.io.Serializable;

public final class ActivityItemPK implements Serializable {
	public String activityId;
	public int workitemId;
	public String arrivalTransitionId;
	public String workflowProcessId;

	public ActivityItemPK() {
		super();
	}
	public ActivityItemPK(String activityId,int workitemId,String arrivalTransitionId, String workflowProcessId) {
		super();
		this.activityId = activityId;
		this.workitemId = workitemId;
		this.arrivalTransitionId = arrivalTransitionId;
		this.workflowProcessId=workflowProcessId;
	}
	public boolean equals(Object obj) {
		if (this.getClass().equals(obj.getClass())) {
			ActivityItemPK that = (ActivityItemPK) obj;
			return this.activityId.equals(that.activityId)
				&& this.arrivalTransitionId.equals(that.arrivalTransitionId)
				&& this.workflowProcessId.equals(that.workflowProcessId)
				&& this.workitemId == that.workitemId;
		} else {
			return false;
		}
	}
	
	// -1 marks the hash as not yet computed
	public int hashCode() {
		// The hash is cached; the setters clear it, but a public field changed after the first
		// hashCode call leaves a stale hash, which breaks lookups in hashed collections.
		if (hashcode==-1) {
			// Integer overflow just wraps, which is harmless because only consistency between
			// calls matters.
			hashcode=activityId.hashCode() + arrivalTransitionId.hashCode() + workflowProcessId.hashCode() + workitemId ;
			// A sum that lands exactly on -1 would look uncomputed and be recalculated every call,
			// so it is stored as -2 instead.
			if (hashcode==-1) hashcode=-2;
		}
		return hashcode;
	}
	
	/**
	 * The starting value of -1 makes the first hashCode call compute the sum.
	 */
	private int hashcode=-1;
	
	public java.lang.String getActivityId() {
		return activityId;
	}
	public java.lang.String getArrivalTransitionId() {
		return arrivalTransitionId;
	}
	public java.lang.String getWorkflowProcessId() {
		return workflowProcessId;
	}
	public int getWorkitemId() {
		return workitemId;
	}
	public void setActivityId(String newActivityId) {
		activityId = newActivityId;
		// Each setter resets the cache so the next hashCode call reflects the new value.
		hashcode=-1;
	}
	public void setArrivalTransitionId(String newArrivalTransitionId) {
		arrivalTransitionId = newArrivalTransitionId;
		hashcode=-1;
	}
	public void setWorkflowProcessId(String newWorkflowProcessId) {
		workflowProcessId=newWorkflowProcessId;
		hashcode=-1;
	}
	public void setWorkitemId(int newWorkitemId) {
		workitemId = newWorkitemId;
		hashcode=-1;
	}
	public String toString() {
		return this.getWorkflowProcessId() + "." + this.getActivityId() + "." + this.getArrivalTransitionId() +  "." + this.getWorkitemId();
	}
}
