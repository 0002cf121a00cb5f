/*
 * Runs one drug query on the primary database off the main thread and puts the rows into
 * DrugsFromEnd's items list on the main thread. The query is chosen by activity.searchType, and
 * each case reads its own input field from the activity, so that field and searchType must be set
 * before execute.
 */
package biz.bravirel.hazir;

import android.os.AsyncTask;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the drug search chosen by DrugsFromEnd's searchType off the main thread and shows the
 * result.
 */
final class DrugSearchTask extends AsyncTask<Void, Void, List<SearchResult>> {
    final DrugsFromEnd activity;

    DrugSearchTask(DrugsFromEnd drugsFromEnd) {
        this.activity = drugsFromEnd;
    }

    @Override
    protected final List<SearchResult> doInBackground(Void... params) {
        // Opens the databases with the application context if no earlier screen has done so.
        if (DatabaseHolder.primary == null) {
            DatabaseHolder.init(activity.getApplicationContext());
        }
        // 1 = indication text, 2 = active ingredient id, 3 = firm id, 4 = barcode text.
        switch (activity.searchType) {
            case 1:
                return DatabaseHolder.primary.getDrugsByIndication(activity.indication);
            case 2:
                return DatabaseHolder.primary.getDrugsByAgent(activity.ingredientId);
            case 3:
                return DatabaseHolder.primary.getDrugsByFirm(activity.firmSearchId);
            case 4:
                return DatabaseHolder.primary.getDrugsByBarcode(activity.barcode);
            default:
                // An unknown searchType gives an empty list, so the screen shows no rows.
                return new ArrayList<>();
        }
    }

    @Override
    protected final void onPostExecute(List<SearchResult> results) {
        // The old items are cleared even when results is null, so showItems then redraws an empty
        // list.
        activity.items.clear();
        if (results != null) {
            activity.items.addAll(results);
        }
        DrugsFromEnd.showItems(activity);
    }
}
