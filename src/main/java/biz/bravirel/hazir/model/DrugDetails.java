package biz.bravirel.hazir.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable drug record filled through setters, with every field null at first except alternatives.
 * Unboxing an unset price, stock or updatedAt throws NullPointerException.
 */
public final class DrugDetails {
    private String name;

    private String genericName;
    
    private String form;
    
    private String strength;
    
    private String manufacturer;
    
    private String barcode;
    
    private String prescriptionType;
    
    private String activeIngredient;
    
    private String atcCode;
    
    private String usage;

    private String notes;
    
    private Integer sequenceNo;
    
    /**
     * Price is a Double, so amounts carry binary floating-point rounding; compare them with a
     * tolerance rather than exact equality.
     */
    private Double price;

    private Integer stock;
    
    /**
     * Starts as an empty list rather than null. Because it is a raw List, element types are not
     * checked at compile time.
     */
    private List alternatives = new ArrayList();
    
    private Long updatedAt;

	public final Long getUpdatedAt() {
		return updatedAt;
	}

	public final void setPrice(Double price) {
		this.price = price;
	}

	public final void setSequenceNo(Integer sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public final void setUpdatedAt(Long updatedAt) {
		this.updatedAt = updatedAt;
	}
    
    public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final void setStock(Integer stock) {
		this.stock = stock;
	}
    
	public final void setGenericName(String genericName) {
		this.genericName = genericName;
	}

	public final String getGenericName() {
		return genericName;
	}

	public final void setForm(String form) {
		this.form = form;
	}

	public final String getForm() {
		return form;
	}

	public final void setStrength(String strength) {
		this.strength = strength;
	}

	public final String getStrength() {
		return strength;
	}

	public final void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public final String getManufacturer() {
		return manufacturer;
	}

	public final void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public final String getBarcode() {
		return barcode;
	}

	public final void setPrescriptionType(String prescriptionType) {
		this.prescriptionType = prescriptionType;
	}

	public final String getPrescriptionType() {
		return prescriptionType;
	}

	public final void setActiveIngredient(String activeIngredient) {
		this.activeIngredient = activeIngredient;
	}

	public final String getActiveIngredient() {
		return activeIngredient;
	}

	public final void setAtcCode(String atcCode) {
		this.atcCode = atcCode;
	}

	public final String getAtcCode() {
		return atcCode;
	}

	public final void setNotes(String notes) {
		this.notes = notes;
	}

	public final Double getPrice() {
		return price;
	}

	public final void setUsage(String usage) {
		this.usage = usage;
	}

	public final String getNotes() {
		return notes;
	}

	public final Integer getStock() {
		return stock;
	}

	public final String getUsage() {
		return usage;
	}
}
