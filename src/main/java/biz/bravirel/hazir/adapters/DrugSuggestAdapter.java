package biz.bravirel.hazir.adapters;

import android.content.Context;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.SearchResult;

import java.util.List;

/**
 * Drug-name autocomplete of the ARA tab.
 */
public final class DrugSuggestAdapter extends CatalogSuggestAdapter<SearchResult> {

    public DrugSuggestAdapter(Context context) {
        super(context);
    }

    @Override
    List<SearchResult> search(String prefix) {
        return DatabaseHolder.primary.searchDrugsByName(prefix);
    }

    @Override
    String labelOf(SearchResult drug) {
        return drug.getName();
    }
}
