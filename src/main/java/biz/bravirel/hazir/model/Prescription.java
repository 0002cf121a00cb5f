package biz.bravirel.hazir.model;

import java.util.ArrayList;
import java.util.List;

public final class Prescription {
    private Integer id;

    public final Integer getId() {
		return id;
	}

	public final void setId(final Integer id) {
		this.id = id;
	}

    private String diagnosis;

	public final void setDiagnosis(final String diagnosis) {
		this.diagnosis = diagnosis;
	}

    /**
     * Starts empty, not null. setDrugs replaces the reference without copying, and getDrugs
     * hands out that same list, so changes made through either are shared.
     */
    private List drugs = new ArrayList();

	public final void setDrugs(final List drugs) {
		this.drugs = drugs;
	}

	public final String getDiagnosis() {
		return diagnosis;
	}
	
    private String doctor;

	public final void setDoctor(final String doctor) {
		this.doctor = doctor;
	}

	public final String getDoctor() {
		return doctor;
	}
	
    private String date;

	public final void setDate(final String date) {
		this.date = date;
	}

	public final String getDate() {
		return date;
	}
	
	public final List getDrugs(){
		return drugs;
	}
	
	/**
	 * Returns the diagnosis, which is null until setDiagnosis is called.
	 */
	@Override
	public final String toString() {
	    return diagnosis;
	}
}
