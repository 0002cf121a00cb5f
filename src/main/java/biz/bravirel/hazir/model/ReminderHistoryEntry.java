/*
 * Records one reminder occurrence: its id, the drug it concerns, the reminder time, the urgent
 * alarm time and a taken-state code.
 */
package biz.bravirel.hazir.model;

/**
 * Mutable holder whose fields all start null. getDrugId, getTakenState and getId return boxed
 * Integers, so unboxing an unset one throws NullPointerException.
 */
public final class ReminderHistoryEntry{
    private Integer id;

    public final Integer getId() {
		return id;
	}

	public final void setId(final Integer id) {
		this.id = id;
	}

    /**
     * Both times are kept as strings exactly as set; their format depends on whoever writes them.
     */
    private String reminderTime;

	public final void setReminderTime(final String reminderTime) {
		this.reminderTime = reminderTime;
	}

    private Integer drugId;
	
	public final Integer getDrugId() {
		return drugId;
	}

	public final void setDrugId(final Integer drugId) {
		this.drugId = drugId;
	}

    private String urgentAlarmTime;

	public final void setUrgentAlarmTime(final String urgentAlarmTime) {
		this.urgentAlarmTime = urgentAlarmTime;
	}

	public final String getReminderTime() {
		return reminderTime;
	}

	public final void setTakenState(Integer takenState) {
		this.takenState = takenState;
	}

	public final String getUrgentAlarmTime() {
		return urgentAlarmTime;
	}

    /**
     * Stored as given; the code does not check which values are valid here.
     */
    private Integer takenState;
	
	public final Integer getTakenState() {
		return takenState;
	}
}
