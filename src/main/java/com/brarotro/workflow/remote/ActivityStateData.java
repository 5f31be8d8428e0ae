/*
 * Serializable holder of one activity-state counter row. It carries process, activity and item
 * state, plus total, current, hourly, daily and previous hour and day counts. Fields are plain
 * values behind matching getters and setters, and nothing here checks or derives them.
 */
package com.brarotro.workflow.remote;

import java.io.Serializable;

public final class ActivityStateData implements Serializable {
	
	/**
	 * Protected on a final class, so only classes in this package can write the fields directly;
	 * others go through the setters.
	 */
	protected String workflowProcessId;
	protected String activityId;
	protected String state;
	protected int totalCount;
	protected int currentCount;
	protected int lastHourlyCount;
	protected int lastDailyCount;
	protected int hourlyCount;
	protected int dailyCount;

	public String getActivityId() {
		return activityId;
	}
	public int getCurrentCount() {
		return currentCount;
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
	/**
	 * The item state is exposed as getState and setState, while the key class names the same value
	 * itemState.
	 */
	public String getState() {
		return state;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public String getWorkflowProcessId() {
		return workflowProcessId;
	}
	public void setActivityId(String newActivityId) {
		activityId = newActivityId;
	}
	public void setCurrentCount(int newCurrentCount) {
		currentCount = newCurrentCount;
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
	public void setWorkflowProcessId(String newWorkflowProcessId) {
		workflowProcessId = newWorkflowProcessId;
	}
}
