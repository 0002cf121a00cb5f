package biz.bravirel.hazir.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Drug-name autocomplete of the ARA tab. The filter runs on a worker thread and looks the typed
 * prefix up in the drug catalogue.
 */
public final class DrugSuggestAdapter extends BaseAdapter implements Filterable {

    private final Context context;

    private final LayoutInflater inflater;

    private List<SearchResult> drugs = new ArrayList<SearchResult>();

    private Filter filter;

    public DrugSuggestAdapter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return drugs.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return drugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return row;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<SearchResult> found = new ArrayList<SearchResult>();
                    if (constraint != null && constraint.toString().trim().length() > 0) {
                        if (DatabaseHolder.primary == null) {
                            DatabaseHolder.init(context);
                        }
                        found = DatabaseHolder.primary.searchDrugsByName(constraint.toString().trim());
                    }
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    drugs = results.values != null ? (List<SearchResult>) results.values : new ArrayList<SearchResult>();
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                // The field shows the drug name once a suggestion is picked.
                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return resultValue instanceof SearchResult ? ((SearchResult) resultValue).getName() : super.convertResultToString(resultValue);
                }
            };
        }
        return filter;
    }
}
