/*
 * Mutable holder for one time slot: a weekday label, an enabled flag, and start and end times kept
 * as strings. Nothing is parsed or checked, so any text, including null, is stored and returned as
 * given.
 */
package com.zenratro.app.utils;

public class ArmTime {

	String weekDay;
	boolean isEnable;
	String startTime;
	String endTime;
	public String getWeekDay() {
		return weekDay;
	}
	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}
	public boolean isEnable() {
		return isEnable;
	}
	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	@Override
	public String toString() {
		return "ArmTime [weekDay=" + weekDay + ", isEnable=" + isEnable
				+ ", startTime=" + startTime + ", endTime=" + endTime + "]";
	}
	public ArmTime(String weekDay, boolean isEnable, String startTime,
			String endTime) {
		super();
		this.weekDay = weekDay;
		this.isEnable = isEnable;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	/**
	 * Leaves the strings null and the flag false until the setters fill them.
	 */
	public ArmTime() {
		super();
	}
	
}
