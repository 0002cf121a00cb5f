/*
 * Shows one drug's details, picked by the "id" extra of the launching intent. The drug and its
 * related search results come from DatabaseHolder.primary. A '#'-joined id list in shared
 * preferences decides whether the star shows as filled or empty. Text views, an expandable list
 * and an HTML table in a WebView are then filled. When the id is 0 or no drug is found, the table
 * holds a single not-found row and the star is hidden. Clicks go to listener classes that get this
 * activity, so the package-visible fields set here are open to them.
 */
package biz.bravirel.hazir;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.bravirel.hazir.adapters.DrugExpandableAdapter;
import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.DrugDetails;
import biz.bravirel.hazir.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class Description extends Activity {

    ImageView favoriteIcon;
    /**
     * Becomes true only when the current drugId is found in the stored list; this picks the star
     * drawable.
     */
    Boolean isFavorite = false;
    /**
     * 0 means no drug; it stays 0 when the extra is missing, because Bundle.getInt returns 0 for
     * an absent key.
     */
    Integer drugId = 0;
    String firmName = "";
    /**
     * Stays null unless a drug is found; it is set from the drug further down.
     */
    Integer firmId;

    /**
     * Removes every child of the decor view before the normal finish, so the screen's content is
     * taken off the window first.
     */
    @Override
    public void finish() {
        ((ViewGroup) this.getWindow().getDecorView())
                .removeAllViews();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.description);

        AppUtils.showInterstitialAd(Description.this, 15);

        Bundle objetoBundle = this.getIntent().getExtras();
        // A missing or 0 "id" leaves drugId at 0, which sends the screen down the not-found
        // branch.
        if (objetoBundle.getInt("id") != 0) {
            drugId = objetoBundle.getInt("id");
        }
        DrugDetails drug = null;
        // The shared database holder is created on first use, for when this screen is the
        // first to need it; the typefaces below need it even for the not-found page.
        if (DatabaseHolder.primary == null) {
            DatabaseHolder.init(getApplicationContext());
        }
        // The lookup runs only for a nonzero id; otherwise drug stays null.
        if (drugId != 0) {
            drug = DatabaseHolder.primary.getDrugById(drugId);
        }
        favoriteIcon = (ImageView) findViewById(R.id.imgviewFavori);

        // The favourite check is skipped when no drug is shown, so isFavorite stays false.
        if (drugId != 0 && drug != null) {
            SharedPreferences shared = getSharedPreferences("FAVOURITES",
                    MODE_PRIVATE);
            // The stored value is ids joined by '#'; for "12#7#30" and drugId 7, the split gives
            // ["12","7","30"] and the loop below matches at index 1.
            String val = (shared.getString("FAVORILER", null));

            // A missing or empty value means there are no favourites, so nothing is split.
            if (val != null && val.length() != 0) {
                // Split
                String[] a = val.split("#");
                // The comparison is on exact strings, so a stored "07" would not match the id 7.
                String b = "" + drugId;
                // looping through the items
                for (int i = 0; i < a.length; i++) {
                    if (a[i].equals(b)) {
                        isFavorite = true;
                        break;
                    }
                }
            }
        }
        WebView webView = (WebView) findViewById(R.id.webView1);
        TextView txtilacAdi = (TextView) findViewById(R.id.txtIlacAdi);
        TextView txtdescbarkod = (TextView) findViewById(R.id.txtdescbarkod);
        TextView txtdescfiyat = (TextView) findViewById(R.id.txtdescfiyat);
        TextView txtetkenMadde = (TextView) findViewById(R.id.txtetkenMadde);
        TextView txtfirmaAdi = (TextView) findViewById(R.id.txtfirmaAdi);
        TextView txtfirmaAciklama = (TextView) findViewById(R.id.txtfirmaAciklama);

        // The typefaces are set in both branches, which is why DatabaseHolder.primary must exist
        // even when no drug is found.
        txtilacAdi.setTypeface(DatabaseHolder.primary.getTypeface());

        txtdescbarkod.setTypeface(DatabaseHolder.primary.getTypeface());
        txtdescfiyat.setTypeface(DatabaseHolder.primary.getTypeface());
        txtetkenMadde.setTypeface(DatabaseHolder.primary.getTypeface());
        txtfirmaAdi.setTypeface(DatabaseHolder.primary.getTypeface());
        txtfirmaAciklama.setTypeface(DatabaseHolder.primary.getTypeface());

        // Opening markup and styles only; the even/odd row classes and the th style used below get
        // their colours here, and the closing tags are added after the branch.
        String html = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\">"
                + "<style type=\"text/css\"> body {font: 11px/1.5em Roboto-Regular;} table {float:left; "
                + "font:100% Arial,Helvetica,sans-serif; width:100%; border-collapse:collapse;} "
                + "th {background: repeat-x scroll 0 0 #328AA4; color: #FFFFFF;}  th, "
                + "td {border:1px solid #FFFFFF; padding:0.5em; text-align:left;}  "
                + "tr.even td {background: none repeat scroll 0 0 #E5F1F4;}  "
                + "tr.odd td {background: none repeat scroll 0 0 #F8FBFC;} </style></head><body><table>";

        // The star is made visible here and hidden again only in the not-found branch.
        favoriteIcon.setVisibility(View.VISIBLE);
        if (isFavorite) {
            Drawable d = getResources().getDrawable(R.drawable.dolustar);
            favoriteIcon.setImageDrawable(d);
        } else {
            Drawable d = getResources().getDrawable(R.drawable.bosstar);
            favoriteIcon.setImageDrawable(d);
        }
        favoriteIcon.setOnClickListener(new FavoriteClickListener(this));

        if (drug != null) {

            final ExpandableListView expandableView = (ExpandableListView) findViewById(R.id.expandableListView1);
            // The adapter starts with two empty lists and is filled through addItem.
            DrugExpandableAdapter adapter = new DrugExpandableAdapter(this,
                    new ArrayList<>(), new ArrayList<>());
            // setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2), so older
            // devices use setIndicatorBounds with the same widths.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                expandableView.setIndicatorBounds(
                        AppUtils.getContentWidth(this, true),
                        AppUtils.getContentWidth(this, false));
            } else {
                expandableView.setIndicatorBoundsRelative(
                        AppUtils.getContentWidth(this, true),
                        AppUtils.getContentWidth(this, false));
            }

            // The results tied to drugId fill the list; when there are none, the emptyGrup text is
            // shown in place of items.
            List<SearchResult> drugs = DatabaseHolder.primary.getSearchResults(drugId);

            TextView emptyGrup = (TextView) findViewById(R.id.emptyGrup);

            if (drugs.size() > 0) {
                emptyGrup.setVisibility(View.GONE);
                for (SearchResult d : drugs) {
                    adapter.addItem(d);
                }
            } else {
                emptyGrup.setVisibility(View.VISIBLE);
            }

            expandableView.setAdapter(adapter);

            expandableView.setOnChildClickListener(new DescriptionChildClickListener(this));

            expandableView.setOnGroupClickListener(new DescriptionGroupClickListener(this));

            txtilacAdi.setText(drug.getName());
            // Each label is joined to its value as "label : value"; the price line also gets " TL"
            // appended.
            txtdescbarkod.setText(getResources().getString(R.string.strBarkod)
                    + " : " + drug.getBarcode());
            txtdescfiyat.setText(getResources().getString(R.string.strFiyat)
                    + " : " + drug.getPrice() + " TL");

            txtetkenMadde.setText(getResources().getString(R.string.strEtkenMadde)
                    + " : " + drug.getActiveIngredient());
            txtfirmaAdi.setText(drug.getFirmName());
            // Firm name and id are kept in fields, beyond the text views, for code that holds this
            // activity.
            firmName = drug.getFirmName();
            firmId = drug.getFirmId();

            // Eight rows alternate between the even and odd classes, so their backgrounds
            // alternate; each one holds a label and a drug value.
            html += "<tr class=\"even\"><td>"
                    + getResources().getString(R.string.strEndikasyon) + " : "
                    + drug.getIndication() + "</td></tr>";
            html += "<tr class=\"odd\"><td>"
                    + getResources().getString(R.string.strFarmakolojik)
                    + " : " + drug.getPharmacology() + "</td></tr>";
            html += "<tr class=\"even\"><td>"
                    + getResources().getString(R.string.strFormul) + " : "
                    + drug.getFormula() + "</td></tr>";
            html += "<tr class=\"odd\"><td>"
                    + getResources().getString(R.string.strIlacEtkilesimi)
                    + "  : " + drug.getInteractions() + "</td></tr>";
            html += "<tr class=\"even\"><td>"
                    + getResources().getString(R.string.strKontrendikasyon)
                    + " : " + drug.getContraindications() + "</td></tr>";
            html += "<tr class=\"odd\"><td>"
                    + getResources().getString(R.string.strKullanimSekli)
                    + " : " + drug.getUsage() + "</td></tr>";
            html += "<tr class=\"even\"><td>"
                    + getResources().getString(R.string.strUyarilar) + " : "
                    + drug.getWarnings() + "</td></tr>";
            html += "<tr class=\"odd\"><td>"
                    + getResources().getString(R.string.strYanEtkiler)
                    + " : " + drug.getSideEffects() + "</td></tr>";

        } else {

            // With no drug, the table holds a single header row with the not-found text.
            html += "<tr><th>"
                    + getResources()
                    .getString(R.string.strKayitBulunamadi)
                    + "</th></tr>";
            favoriteIcon.setVisibility(View.GONE);

        }
        html += "</table></body></html>";

        webView.getSettings().setBuiltInZoomControls(true);
        // A null base URL is passed, and the "utf-8" encoding matches the charset declared in the
        // page's meta tag.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        RelativeLayout layoutFirma = (RelativeLayout) findViewById(R.id.layoutFirma);
        layoutFirma.setOnClickListener(new OpenDrugsClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through the overridden finish and returns true, so the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the screen; any other item goes to the superclass, but true is returned in
        // every case.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onStart() {
        // The ObsalioEvent start and stop calls are paired across onStart and onStop.
        com.obsalio.mobile.ObsalioEvent.onActivityStart(this);
        super.onStart();

    }

    @Override
    protected void onStop() {
        com.obsalio.mobile.ObsalioEvent.onActivityStop(this);
        super.onStop();
    }
}
