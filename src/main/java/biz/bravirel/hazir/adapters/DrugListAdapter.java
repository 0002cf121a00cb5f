package biz.bravirel.hazir.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.model.SearchResult;

import java.util.List;
import java.util.Locale;

/**
 * Drug-search hits of DrugsFromEnd: one row per drug with its name and price.
 */
public class DrugListAdapter extends ArrayAdapter<SearchResult> {

    private final LayoutInflater inflater;

    private final int resource;

    public DrugListAdapter(Context context, int resource, List<SearchResult> items) {
        super(context, resource, items);
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(resource, parent, false);
        }
        SearchResult drug = getItem(position);
        ((TextView) row.findViewById(R.id.txtRowIlacAdi)).setText(drug.getName());
        ((TextView) row.findViewById(R.id.txtRowFiyat)).setText(formatPrice(drug.getScore()));
        return row;
    }

    // The price of a SearchResult is its score; an unknown price shows as an empty line.
    static String formatPrice(Double price) {
        if (price == null) {
            return "";
        }
        return String.format(new Locale("tr", "TR"), "%.2f TL", price);
    }
}
