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

/**
 * The starred drugs of the FAVORILER tab: name and price per row.
 */
public final class FavoritesAdapter extends ArrayAdapter<SearchResult> {

    private final LayoutInflater inflater;

    private final int resource;

    public FavoritesAdapter(Context context, int resource, List<SearchResult> items) {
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
        ((TextView) row.findViewById(R.id.txtFavoriIlacAdi)).setText(drug.getName());
        ((TextView) row.findViewById(R.id.txtFavoriFiyat)).setText(DrugListAdapter.formatPrice(drug.getScore()));
        return row;
    }
}
