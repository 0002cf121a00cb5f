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
import biz.bravirel.hazir.model.NamedCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Active-ingredient autocomplete of the ETKEN tab, e.g. "sukral" suggests "SUKRALFAT". The filter
 * runs on a worker thread and looks the typed prefix up in the drug catalogue.
 */
public final class AgentAdapter extends BaseAdapter implements Filterable {

    private final Context context;

    private final LayoutInflater inflater;

    private List<NamedCode> agents = new ArrayList<NamedCode>();

    private Filter filter;

    public AgentAdapter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.inflater = LayoutInflater.from(context);
    }

    public NamedCode getAgentAt(int position) {
        return agents.get(position);
    }

    @Override
    public int getCount() {
        return agents.size();
    }

    @Override
    public NamedCode getItem(int position) {
        return agents.get(position);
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
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getLabel());
        return row;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<NamedCode> found = new ArrayList<NamedCode>();
                    if (constraint != null && constraint.toString().trim().length() > 0) {
                        if (DatabaseHolder.primary == null) {
                            DatabaseHolder.init(context);
                        }
                        found = DatabaseHolder.primary.searchAgents(constraint.toString().trim());
                    }
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    agents = results.values != null ? (List<NamedCode>) results.values : new ArrayList<NamedCode>();
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                // The field shows the ingredient name once a suggestion is picked.
                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return resultValue instanceof NamedCode ? ((NamedCode) resultValue).getLabel() : super.convertResultToString(resultValue);
                }
            };
        }
        return filter;
    }
}
