/*
 * The constant order is the page order the pager and drawer rely on. Each label keeps the Turkish
 * capitals, so BENKIMIM, for example, shows as BEN KİMİM.
 */
package biz.bravirel.hazir;

/**
 * The nine pages of the main screen, in pager and drawer order; toString gives the tab and
 * drawer label.
 */
enum Section {
    ARA("ARA"),
    ENDIKASYON("ENDİKASYON"),
    ETKEN("ETKEN"),
    BARKOD("BARKOD"),
    FAVORILER("FAVORİLER"),
    RECETELER("REÇETELER"),
    BENKIMIM("BEN KİMİM"),
    AYARLAR("AYARLAR"),
    YARDIM("YARDIM");

    private final String label;

    Section(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
