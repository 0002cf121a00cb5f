/*
 * Describes one reminder: title, message, repeat count, end hour, interval, and flags for enabled
 * and vibrate, with a priority. Fields are boxed, so a reminder built with the no-argument
 * constructor returns null from every getter until its setters are called.
 */
package biz.bravirel.hazir.model;

public final class Reminder {
    private Integer reminderId;
	
    private String title;

    private Integer repeatCount;
	
    private Integer interval;

    private Integer endHour;

    private String message;
	
	private Boolean enabled;
	
	private Boolean vibrate;
	
	private Integer priority;

	public final Boolean getEnabled() {
		return enabled;
	}

	public final void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Reminder(){
	}

	public final void setPriority(Integer priority) {
		this.priority = priority;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final Boolean getVibrate() {
		return vibrate;
	}

	public final void setVibrate(Boolean vibrate) {
		this.vibrate = vibrate;
	}

	/**
	 * The parameter order differs from the field order: endHour and message come before interval.
	 * For example, new Reminder(1, "A", 3, 22, "msg", 60, true, false, 2) sets endHour 22, message
	 * "msg" and interval 60.
	 */
	public Reminder(final Integer reminderId,final String title,final Integer repeatCount,final Integer endHour,final String message,final Integer interval,final Boolean enabled,final Boolean vibrate,final Integer priority){
		this.reminderId = reminderId;
		this.title = title;
		this.repeatCount = repeatCount;
		this.endHour = endHour;
		this.message = message;
		this.interval = interval;
		this.enabled = enabled;
		this.vibrate = vibrate;
		this.priority = priority;
	}
	
	public final void setReminderId(final Integer reminderId) {
		this.reminderId = reminderId;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final Integer getPriority() {
		return priority;
	}

	public final void setRepeatCount(final Integer repeatCount) {
		this.repeatCount = repeatCount;
	}

	public final Integer getReminderId() {
		return reminderId;
	}

	public final void setEndHour(final Integer endHour) {
		this.endHour = endHour;
	}

	public final Integer getRepeatCount() {
		return repeatCount;
	}

	public final String getTitle() {
		return title;
	}

	public final Integer getEndHour() {
		return endHour;
	}

	public final String getMessage() {
		return message;
	}
	
	/**
	 * Returns the title, or null when it is unset, so any view that prints the object shows the
	 * title alone.
	 */
	@Override
	public final String toString() {
	    return title;
	}
}
