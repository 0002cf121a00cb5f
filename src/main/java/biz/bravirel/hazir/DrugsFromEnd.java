/*
 * Lists drugs for one kind of search chosen by the launching intent's extras. onCreate records the
 * search kind in searchType and its value in one of the matching fields, then starts
 * DrugSearchTask with this activity. showItems puts the collected items into the list through
 * DrugListAdapter. Item clicks go to DrugsItemClickListener, which also gets the activity, so the
 * package-visible fields act as shared state.
 */
package biz.bravirel.hazir;

import android.app.ListActivity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;

import biz.bravirel.hazir.adapters.DrugListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DrugsFromEnd extends ListActivity {
    /**
     * A raw list filled from outside this class and handed to DrugListAdapter as it is.
     */
    final List items = new ArrayList();
    int searchType;
    String indication = null;
    String barcode = null;
    int firmSearchId = 0;
    int ingredientId = 0;
    ListView listView;

    // Shows the loaded items in the list, if there are any.
    static void showItems(DrugsFromEnd activity) {
        // With no items, no adapter is set and the list stays as it was.
        if (activity.items != null && activity.items.size() != 0) {
            DrugListAdapter adapter = new DrugListAdapter(activity, R.layout.row, activity.items);
            activity.listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        Toolbar toolbar = (Toolbar) findViewById(R.id.druglist_toolbar);
        toolbar.setTitle("Detaylar");
        com.rey.material.util.ViewUtil.setBackground(getWindow().getDecorView(),
                new com.rey.material.drawable.ThemeDrawable(R.array.bg_window));

        com.rey.material.util.ViewUtil.setBackground(toolbar, new com.rey.material.drawable.ThemeDrawable(R.array.bg_toolbar));

        AppUtils.loadBannerAd(DrugsFromEnd.this, R.id.reklamList);

        AppUtils.showInterstitialAd(DrugsFromEnd.this, 15);

        Bundle objetoBundle = this.getIntent().getExtras();
        // Extras are checked in a fixed order, so only the first one present counts; with none,
        // searchType stays 0. For example, "etken" is ignored when "endikasyon" is also given.
        // getInt returns 0 for a missing key, so an id of 0 also counts as absent.
        if (objetoBundle.getString("endikasyon") != null) {
            searchType = 1;
            indication = objetoBundle.getString("endikasyon");
        } else if (objetoBundle.getInt("etken") != 0) {
            searchType = 2;
            ingredientId = objetoBundle.getInt("etken");
        } else if (objetoBundle.getInt("firma") != 0) {
            searchType = 3;
            firmSearchId = objetoBundle.getInt("firma");
        } else if (objetoBundle.getString("barkod") != null) {
            searchType = 4;

            barcode = objetoBundle.getString("barkod");
        }

        // showItems reads listView, so it must be assigned before showItems can run.
        listView = (ListView) findViewById(android.R.id.list);

        new DrugSearchTask(this).execute();

        listView.setOnItemClickListener(new DrugsItemClickListener(this));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Unhandled items go to the superclass, yet true is returned in every case.
            default:
                super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onStart() {
        com.obsalio.mobile.ObsalioEvent.onActivityStart(this);
        super.onStart();

    }

    @Override
    protected void onStop() {
        com.obsalio.mobile.ObsalioEvent.onActivityStop(this);
        super.onStop();
    }
}
