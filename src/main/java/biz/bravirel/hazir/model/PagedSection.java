/*
 * Holds paging figures for a titled section: start, end, limit and total, plus a subtitle. Every
 * field is boxed and null until set. Nothing here checks that start is not past end or that limit
 * and total agree, so callers must keep those relations.
 */
package biz.bravirel.hazir.model;

public final class PagedSection {
    private String title;

    public final String getTitle() {
		return title;
	}

	public final void setTotal(final Integer total) {
		this.total = total;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

    private Integer total;

	public final Integer getTotal() {
		return total;
	}
	
    private Integer start;

	public final void setStart(final Integer start) {
		this.start = start;
	}

    private String subtitle;

	public final void setSubtitle(final String subtitle) {
		this.subtitle = subtitle;
	}

	public final Integer getStart() {
		return start;
	}

    private Integer end;

	public final void setEnd(final Integer end) {
		this.end = end;
	}

	public final Integer getEnd() {
		return end;
	}

    private Integer limit;

	public final void setLimit(final Integer limit) {
		this.limit = limit;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final Integer getLimit() {
		return limit;
	}
}
