package biz.bravirel.hazir.model;

import java.util.ArrayList;
import java.util.List;

public final class MenuSection {
    private Integer sortOrder;

    public final Integer getSortOrder() {
		return sortOrder;
	}

	public final void setSortOrder(final Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

    private String title;

	public final void setTitle(final String title) {
		this.title = title;
	}

    /**
     * Starts empty, not null. setChildren replaces the reference without copying, and getChildren
     * hands out that same list, so changes made through either are shared.
     */
    private List children = new ArrayList();

	public final void setChildren(final List children) {
		this.children = children;
	}

	public final String getTitle() {
		return title;
	}
	
    private String description;

	public final void setDescription(final String description) {
		this.description = description;
	}

	public final String getDescription() {
		return description;
	}
	
    private String imageUrl;

	public final void setImageUrl(final String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final String getImageUrl() {
		return imageUrl;
	}
	
	public final List getChildren(){
		return children;
	}
	
	/**
	 * Returns the title, which is null until setTitle is called.
	 */
	@Override
	public final String toString() {
	    return title;
	}
}
