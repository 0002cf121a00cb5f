package biz.bravirel.hazir.model;

/**
 * One row of REKLAMLAR. Constructor and getters follow the column order YAZI_ICERIK, RESIM_PATH,
 * SAYFA_NO, SON_GUNCELLEME_NO, FIRMA_ID, REKLAM_TIPI, ILAC_IDLER, GIRIS_TARIH, BITIS_TARIH.
 */
public final class Advertisement {
    private final String content;

    private final String imagePath;

    private final int pageNumber;

    private final int lastUpdateNumber;

    private final int companyId;

    private final int adType;

    private final String drugIds;

    private final String startDate;

    private final String endDate;

    public Advertisement(final String content,final String imagePath,final int pageNumber,final int lastUpdateNumber,final int companyId,final int adType,final String drugIds,final String startDate,final String endDate){
        this.content = content;
        this.imagePath = imagePath;
        this.pageNumber = pageNumber;
        this.lastUpdateNumber = lastUpdateNumber;
        this.companyId = companyId;
        this.adType = adType;
        this.drugIds = drugIds;
        this.startDate = startDate;
        this.endDate = endDate;
    }

	public final String getContent() {
		return content;
	}

	public final String getImagePath() {
		return imagePath;
	}

	public final int getPageNumber() {
		return pageNumber;
	}

	public final int getLastUpdateNumber() {
		return lastUpdateNumber;
	}

	public final int getCompanyId() {
		return companyId;
	}

	public final int getAdType() {
		return adType;
	}

	public final String getDrugIds() {
		return drugIds;
	}

	public final String getStartDate() {
		return startDate;
	}

	public final String getEndDate() {
		return endDate;
	}
}
