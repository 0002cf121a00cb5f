/*
 * Holds one search hit: code, name, subtitle, extra text, category, score and timestamp. Identity
 * depends only on code, so collections treat hits with the same code as the same item whatever
 * their other fields. The four-argument constructor leaves subtitle and extra null.
 */
package biz.bravirel.hazir.model;

public final class SearchResult {
	private Integer code;
	
	private String subtitle;
	private String extra;
	private String name;
	private String category;
	private Double score;
	
	private Long timestamp;
	
	public SearchResult(){
	}
	
	public SearchResult(Integer code,String name,Long timestamp,Double score){
		this.name = name;
		this.timestamp = timestamp;
		this.category = null;
		this.code = code;
		this.score = score;
	}
	
	public final Integer getCode() {
		return code;
	}

	public final void setScore(Double score) {
		this.score = score;
	}

	public final void setCode(Integer code) {
		this.code = code;
	}

	public final void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public final Long getTimestamp() {
		return timestamp;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final String getCategory() {
		return category;
	}

	public final Double getScore() {
		return score;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final String getExtra() {
		return extra;
	}
	
	@Override
	public final boolean equals(Object o) {
	    if (this == o) return true;
	    if (o == null || getClass() != o.getClass()) return false;

	    SearchResult that = (SearchResult) o;

	    // Only code is compared: hits with code 5 named "A" and "B" are equal, and two hits whose
	    // codes are both null are equal too.
	    if (code != null ? !code.equals(that.code) : that.code != null) return false;

	    return true;
	}

	@Override
	public final int hashCode() {
	    // Agrees with equals by hashing code alone, and gives 0 when code is null.
	    return code != null ? code.hashCode() : 0;
	}
	
	@Override
	public final String toString() {
	    // Returns name, null when unset.
	    return name;
	}
}
