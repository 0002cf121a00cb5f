/*
 * Holds one scheduled dose time, given as hour, minute and day of week, together with a creation
 * stamp. alarmId stays null until setAlarmId is called, and among the time fields only minute can
 * change after construction.
 */
package biz.bravirel.hazir.model;

import biz.bravirel.hazir.AppUtils;

import java.util.Calendar;

public final class  DosageEntry {
    private Integer alarmId;

    private Integer hour;
    
    private Integer minute;
    
    private Integer dayOfWeek;

    private String createdAt;

    public DosageEntry(final Integer hour,final Integer minute,final Integer dayOfWeek){
    	this.hour = hour;
    	this.minute = minute;
    	this.dayOfWeek = dayOfWeek;
    	// New entries take the current time, formatted by AppUtils.dateFormat.
    	this.createdAt = AppUtils.dateFormat.format(Calendar.getInstance().getTime());
    }
    
    /**
     * Used for entries that already have a stamp; createdAt is kept exactly as passed, with no
     * parsing or check.
     */
    public DosageEntry(final Integer hour,final Integer minute,final Integer dayOfWeek,final String createdAt){
    	this.hour = hour;
    	this.minute = minute;
    	this.dayOfWeek = dayOfWeek;
    	this.createdAt = createdAt;
    }
    
	public final Integer getAlarmId() {
		return alarmId;
	}
	
	public final void setAlarmId(final Integer alarmId) {
		this.alarmId = alarmId;
	}
	
	public final Integer getHour() {
		return hour;
	}
	
	public final void setMinute(final Integer minute) {
		this.minute = minute;
	}
	
	public final Integer getMinute() {
		return minute;
	}

	public final Integer getDayOfWeek() {
		return dayOfWeek;
	}

	public final String getCreatedAt() {
		return createdAt;
	}
}
