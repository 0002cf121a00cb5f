/*
 * Builds the favourites list from the "FAVORILER" preference, a "#"-separated string of entries.
 * Each entry is parsed as an int drug code or, failing that, as a long barcode, and both kinds are
 * looked up in the primary database. Entries that resolve become SearchResults in a
 * FavoritesAdapter bound to the ListView, whose clicks go to FavoriteItemClickListener. If any
 * barcode was seen, the string is rejoined and stored again, so resolved barcodes are saved as
 * drug codes.
 */
package biz.bravirel.hazir.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.adapters.FavoritesAdapter;
import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.SearchResult;

import com.obsalio.mobile.ObsalioEvent;

import java.util.ArrayList;
import java.util.List;

public final class FavoritesFragment extends Fragment {

    /**
     * @var favoritesAdapter
     *            favorites adapter
     */
    FavoritesAdapter favoritesAdapter;

    /**
     * Factory method
     *
     * @return an instance of {@link FavoritesFragment}
     */
    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    /**
     * @param savedInstanceState
     *            {@link Bundle}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list starts empty, so with no stored favourites the adapter is built over an empty
        // list.
        final List<SearchResult> searchList = new ArrayList<SearchResult>();
        ListView lv = (ListView) getActivity().findViewById(R.id.listFavoriler);
        SharedPreferences favoritesPref = getActivity().getSharedPreferences("FAVOURITES", Context.MODE_PRIVATE);
        SharedPreferences.Editor favoritesEditor = favoritesPref.edit();
        String favoritesValue = favoritesPref.getString("FAVORILER", null);
        // Both null and "" skip parsing; "" would split into one empty entry that neither parse
        // accepts.
        if (favoritesValue != null && favoritesValue.length() != 0) {
            String[] v = favoritesValue.split("#");
            boolean hasBarcode = false;
            for (int index = 0; index < v.length; index++) {
                String s = v[index];
                SearchResult thisDrug;
                try {
                    // For example, "123#8690000000000" reads 123 as an int code, while the
                    // 13-digit entry overflows int, throws NumberFormatException and is retried as
                    // a long barcode.
                    int drugCode = Integer.parseInt(s);
                    thisDrug = DatabaseHolder.primary.getDrug(drugCode);
                } catch (NumberFormatException nfe) {
                    // An entry that is not a long either throws NumberFormatException out of this
                    // method.
                    long t = Long.parseLong(s);
                    thisDrug = DatabaseHolder.primary.getDrugByBarcode(t);
                    // A resolved barcode is written back as its drug code (as FavouriteItemClickListener
                    // does), so the rejoined string below holds codes.
                    if (thisDrug != null) {
                        v[index] = thisDrug.getCode().toString();
                    }
                    // hasBarcode is set even when the barcode finds no drug; that entry stays a
                    // barcode in the rewritten string.
                    hasBarcode = true;
                }
                // Entries with no matching drug are left out of the list but remain in the stored
                // string.
                if (thisDrug != null) {
                    searchList.add(thisDrug);
                }
            }
            // Rejoins the entries with "#" in their original order, so ["123", "456"] becomes
            // "123#456".
            if (hasBarcode && v.length > 0) {
                String s = v[0];
                for (int i = 1; i < v.length; i++) {
                    s += "#" + v[i];
                }
                favoritesEditor.putString("FAVORILER", s);
                favoritesEditor.apply();
            }
        }

        // The adapter is created only after every entry is parsed, so it holds all resolved
        // favourites; FavoriteItemClickListener reads it through this field.
        favoritesAdapter = new FavoritesAdapter(getActivity(), R.layout.list_item, searchList);
        lv.setAdapter(favoritesAdapter);
        lv.setOnItemClickListener(new FavoriteItemClickListener(this));
    }

    /**
     * @param inflater
     *            the layout inflater
     * @param container
     *            the view group
     * @param savedInstanceState
     *            the bundle
     * @return the created view
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.favoriler, container, false);
        return view;
    }

    @Override
    public void onStart() {
        // onActivityStart here and onActivityStop in onStop are called as a pair with the host
        // activity.
        ObsalioEvent.onActivityStart(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        ObsalioEvent.onActivityStop(getActivity());
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The field is assigned again in onActivityCreated the next time this fragment's activity
        // is created.
        favoritesAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
