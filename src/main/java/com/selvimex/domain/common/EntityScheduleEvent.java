/*
 * Holds one time window of a schedule as start and end strings; they are never parsed, so nothing
 * here checks that the end falls after the start.
 */
package com.selvimex.domain.common;

public class EntityScheduleEvent {

	private String scheduledStartDate;
	private String scheduledEndDate;

	public String getScheduledStartDate() {
		return scheduledStartDate;
	}

	public void setScheduledStartDate(String scheduledStartDate) {
		this.scheduledStartDate = scheduledStartDate;
	}

	public String getScheduledEndDate() {
		return scheduledEndDate;
	}

	public void setScheduledEndDate(String scheduledEndDate) {
		this.scheduledEndDate = scheduledEndDate;
	}
}
