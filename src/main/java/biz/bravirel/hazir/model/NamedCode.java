/*
 * Pairs an Integer code with a label. The no-argument constructor leaves both null for filling
 * through the setters, and the two-argument one sets both at once.
 */
package biz.bravirel.hazir.model;

public final class NamedCode {
    private Integer code;
    
    public final Integer getCode() {
		return code;
	}

	public final void setCode(Integer code) {
		this.code = code;
	}

    private String label;

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return label;
	}
	
	public NamedCode(){}
	
	public NamedCode(final Integer code,final String label){
		this.code = code;
		this.label = label;
	}
}
