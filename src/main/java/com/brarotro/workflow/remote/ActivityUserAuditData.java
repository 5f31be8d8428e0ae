/*
 * Serializable holder of one per-user audit counter row. It carries process, activity, item state
 * and user, plus total, hourly, daily and previous hour and day counts. Unlike the activity-state
 * holder it has a user and no current count. Values are set and read only through plain accessors.
 */
package com.brarotro.workflow.remote;

import java.io.Serializable;

public final class ActivityUserAuditData implements Serializable {
	
	/**
	 * Protected on a final class, so only this package can write these fields directly.
	 */
	protected String workflowProcessId;
	
	protected String activityId;
	
	protected String state;
	
	/**
	 * Identifies whose work the counts belong to; it matches the user part of the audit key.
	 */
	protected String user;
	
	protected int totalCount;
	
	protected int lastHourlyCount;
	
	protected int lastDailyCount;
	
	protected int hourlyCount;
	
	protected int dailyCount;

	public String getActivityId() {
		return activityId;
	}
	public int getDailyCount() {
		return dailyCount;
	}
	public int getHourlyCount() {
		return hourlyCount;
	}
	public int getLastDailyCount() {
		return lastDailyCount;
	}
	public int getLastHourlyCount() {
		return lastHourlyCount;
	}
	public String getState() {
		return state;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public String getUser() {
		return user;
	}
	public String getWorkflowProcessId() {
		return workflowProcessId;
	}
	public void setActivityId(String newActivityId) {
		activityId = newActivityId;
	}
	
	public void setDailyCount(int newDailyCount) {
		dailyCount = newDailyCount;
	}
	public void setHourlyCount(int newHourlyCount) {
		hourlyCount = newHourlyCount;
	}
	public void setLastDailyCount(int newLastDailyCount) {
		lastDailyCount = newLastDailyCount;
	}
	public void setLastHourlyCount(int newLastHourlyCount) {
		lastHourlyCount = newLastHourlyCount;
	}
	public void setState(String newState) {
		state = newState;
	}
	public void setTotalCount(int newTotalCount) {
		totalCount = newTotalCount;
	}
	public void setUser(String newUser) {
		user= newUser;
	}
	public void setWorkflowProcessId(String newWorkflowProcessId) {
		workflowProcessId = newWorkflowProcessId;
	}
}
