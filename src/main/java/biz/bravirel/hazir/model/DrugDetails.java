/*
 * Carries everything shown about one drug: its text sections (formula, pharmacology, indication,
 * contraindications, warnings, side effects, interactions, usage), active ingredient, firm, price
 * and barcode. Each setter stores its value as given, and no field is checked or derived from
 * another.
 */
package biz.bravirel.hazir.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable drug record filled through setters, with every field null at first except alternatives.
 * Unboxing an unset price, firmId or barcode throws NullPointerException.
 */
public final class DrugDetails {
    private String name;

    private String formula;
    
    private String pharmacology;
    
    private String indication;
    
    private String contraindications;
    
    private String warnings;
    
    private String sideEffects;
    
    private String interactions;
    
    private String usage;
    
    /**
     * firmName and firmId are set separately, so nothing here keeps the two consistent.
     */
    private String firmName;

    private String activeIngredient;
    
    private Integer lastUpdateNo;
    
    /**
     * Kept boxed so that "no price" (null) differs from a price of 0.0.
     */
    private Double price;

    private Integer firmId;
    
    private List alternatives = new ArrayList();
    
    /**
     * Long rather than Integer so that long numeric codes fit, e.g. 5000000000 exceeds the int
     * maximum of 2147483647.
     */
    private Long barcode;

	/**
	 * Returns null until setBarcode is called, so check it before use.
	 */
	public final Long getBarcode() {
		return barcode;
	}

	public final void setPrice(Double price) {
		this.price = price;
	}

	public final void setLastUpdateNo(Integer lastUpdateNo) {
		this.lastUpdateNo = lastUpdateNo;
	}

	public final void setBarcode(Long barcode) {
		this.barcode = barcode;
	}
    
    public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns null until setName is called; the text getters work the same way for their own
	 * fields.
	 */
	public final String getName() {
		return name;
	}

	public final void setFirmId(Integer firmId) {
		this.firmId = firmId;
	}
    
	public final void setFormula(String formula) {
		this.formula = formula;
	}

	public final String getFormula() {
		return formula;
	}

	public final void setPharmacology(String pharmacology) {
		this.pharmacology = pharmacology;
	}

	public final String getPharmacology() {
		return pharmacology;
	}

	public final void setIndication(String indication) {
		this.indication = indication;
	}

	public final String getIndication() {
		return indication;
	}

	public final void setContraindications(String contraindications) {
		this.contraindications = contraindications;
	}

	public final String getContraindications() {
		return contraindications;
	}

	public final void setWarnings(String warnings) {
		this.warnings = warnings;
	}

	public final String getWarnings() {
		return warnings;
	}

	public final void setSideEffects(String sideEffects) {
		this.sideEffects = sideEffects;
	}

	public final String getSideEffects() {
		return sideEffects;
	}

	public final void setInteractions(String interactions) {
		this.interactions = interactions;
	}

	public final String getInteractions() {
		return interactions;
	}

	public final void setUsage(String usage) {
		this.usage = usage;
	}

	public final String getUsage() {
		return usage;
	}

	public final void setActiveIngredient(String activeIngredient) {
		this.activeIngredient = activeIngredient;
	}

	/**
	 * Returns the stored Double as is, null when unset.
	 */
	public final Double getPrice() {
		return price;
	}

	public final void setFirmName(String firmName) {
		this.firmName = firmName;
	}

	public final String getActiveIngredient() {
		return activeIngredient;
	}

	public final Integer getFirmId() {
		return firmId;
	}

	public final String getFirmName() {
		return firmName;
	}
}
