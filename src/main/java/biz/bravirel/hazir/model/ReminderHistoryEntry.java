package biz.bravirel.hazir.model;

/**
 * Mutable holder whose fields all start null. getCount, getPrice and getSequence return boxed
 * Integers, so unboxing an unset one throws NullPointerException.
 */
public final class CatalogItem{
    private Integer sequence;

    public final Integer getSequence() {
		return sequence;
	}

	public final void setSequence(final Integer sequence) {
		this.sequence = sequence;
	}

    private String name;

	public final void setName(final String name) {
		this.name = name;
	}

    private Integer count;
	
	public final Integer getCount() {
		return count;
	}

	public final void setCount(final Integer count) {
		this.count = count;
	}

    private String description;

	public final void setDescription(final String description) {
		this.description = description;
	}

	public final String getName() {
		return name;
	}

	public final void setPrice(Integer price) {
		this.price = price;
	}

	public final String getDescription() {
		return description;
	}

    private Integer price;
	
	public final Integer getPrice() {
		return price;
	}
}
