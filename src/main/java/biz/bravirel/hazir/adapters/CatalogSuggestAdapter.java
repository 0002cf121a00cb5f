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

import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete over the drug catalogue. The filter runs on a worker thread and looks the typed
 * prefix up with search; the field shows the picked item's label.
 */
abstract class CatalogSuggestAdapter<T> extends BaseAdapter implements Filterable {

    private final Context context;

    private final LayoutInflater inflater;

    private List<T> items = new ArrayList<T>();

    private Filter filter;

    CatalogSuggestAdapter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.inflater = LayoutInflater.from(context);
    }

    /** The catalogue rows whose name starts with prefix. */
    abstract List<T> search(String prefix);

    /** The text shown for an item, in the list and in the field once picked. */
    abstract String labelOf(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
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
        ((TextView) row.findViewById(android.R.id.text1)).setText(labelOf(getItem(position)));
        return row;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<T> found = new ArrayList<T>();
                    if (constraint != null && constraint.toString().trim().length() > 0) {
                        if (DatabaseHolder.primary == null) {
                            DatabaseHolder.init(context);
                        }
                        found = search(constraint.toString().trim());
                    }
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    items = results.values != null ? (List<T>) results.values : new ArrayList<T>();
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                @SuppressWarnings("unchecked")
                public CharSequence convertResultToString(Object resultValue) {
                    return labelOf((T) resultValue);
                }
            };
        }
        return filter;
    }
}
