package biz.bravirel.hazir.adapters;

import android.content.Context;

import biz.bravirel.hazir.model.SearchResult;

import java.util.List;

/**
 * The starred drugs of the FAVORILER tab: name and price per row, as the drug-search rows.
 */
public final class FavoritesAdapter extends DrugListAdapter {

    public FavoritesAdapter(Context context, int resource, List<SearchResult> items) {
        super(context, resource, items);
    }
}
