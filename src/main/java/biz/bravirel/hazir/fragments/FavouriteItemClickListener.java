/*
 * Handles a tap in the drug list. When favourites are enabled, it rebuilds the fragment's
 * favourite drugs from the "#"-separated code string under "DRUGS", saves that string, and swaps a
 * new adapter into the favourites list. It then sends an analytics event tagged with the saved
 * profession, records the search and opens Description with the code as "id". The fragment's
 * fields are shared state, and the listAdapter set here is the one DrugItemClickListener reads.
 */
package biz.bravirel.hazir.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import biz.bravirel.hazir.Description;
import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.DosageEntry;
import biz.bravirel.hazir.model.SearchResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class FavouriteItemClickListener implements AdapterView.OnItemClickListener {
    final FavouritesFragment fragment;

    FavouriteItemClickListener(FavouritesFragment f) {
        fragment = f;
    }

    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Intent intent = new Intent(fragment.getActivity(), Description.class);
        Bundle bundle = new Bundle();
        // Reads from drugAdapter, not from the favourites listAdapter.
        SearchResult clicked = fragment.drugAdapter.getItem(position);
        bundle.putInt("id", clicked.getCode().intValue());
        if (fragment.favouritesEnabled) {
            fragment.favouriteDrugs = new ArrayList<>();
            if (fragment.favouriteIds != null) {
                // favouriteIds is a "#"-separated string of codes, e.g. "12#7#40". The tapped code
                // goes through prependFavourite before the result is saved.
                fragment.favouriteIds = FavouritesFragment.prependFavourite(fragment.favouriteIds, clicked.getCode().toString());
                String[] ids = fragment.favouriteIds.split("#");
                // The string is saved before the lookup loop, and the loop saves it again only
                // when it converted a barcode.
                fragment.favouritePrefsEditor.putString("DRUGS", fragment.favouriteIds);
                fragment.favouritePrefsEditor.apply();
                SearchResult converted = null;
                for (int index = 0; index < ids.length; index++) {
                    // Only the first maxFavourites entries are looked up and shown. For example,
                    // with a limit of 3 and "12#7#40#9", code 9 stays stored but is not listed.
                    if (index < fragment.maxFavourites.intValue()) {
                        try {
                            fragment.favouriteDrugs.add(DatabaseHolder.primary.getDrug(Integer.parseInt(ids[index])));
                        } catch (NumberFormatException e) {
                            // Entries that are not int codes are resolved and replaced by their code
                            converted = DatabaseHolder.primary.getDrugByBarcode(Long.parseLong(ids[index]));
                            fragment.favouriteDrugs.add(converted);
                            // Replacing the entry lets the rejoin below store a code. For example,
                            // 8690123456789 exceeds the int range, so it is looked up as a
                            // barcode; if its code is 55, "12#8690123456789#40" becomes
                            // "12#55#40".
                            ids[index] = converted.getCode().toString();
                        }
                    }
                }
                // converted is non-null only when some entry went through the barcode branch, so
                // the string is rewritten only in that case.
                if (converted != null && ids.length > 0) {
                    String joined = ids[0];
                    for (int index = 1; index < ids.length; index++) {
                        joined = joined + "#" + ids[index];
                    }
                    fragment.favouritePrefsEditor.putString("DRUGS", joined);
                    fragment.favouritePrefsEditor.apply();
                }
            } else {
                // With no stored string yet, the tapped code becomes both favouriteIds and the
                // saved value, and the tapped drug is the only entry.
                fragment.favouritePrefsEditor.putString("DRUGS", fragment.favouriteIds = clicked.getCode().toString());
                fragment.favouritePrefsEditor.apply();
                fragment.favouriteDrugs.add(clicked);
            }

            // A fresh adapter over favouriteDrugs replaces listAdapter, so later taps handled by
            // DrugItemClickListener read the rebuilt list.
            fragment.listAdapter = new ArrayAdapter<>(fragment.getActivity(), android.R.layout.simple_list_item_1, fragment.favouriteDrugs);
            fragment.listAdapter.notifyDataSetChanged();
            fragment.favouriteList.setAdapter(fragment.listAdapter);
        }

        String userTitle;
        // The profession comes from the same "MESLEK_SECIMI" key that SettingsFragment shows. The
        // fallback "Diğer" matches the last choice offered by ProfessionButtonListener.
        if (fragment.updatePrefs.getString("MESLEK_SECIMI", null) != null) {
            userTitle = fragment.updatePrefs.getString("MESLEK_SECIMI", null);
        } else {
            userTitle = "Diğer";
        }

        // For example, a saved "Eczacı" gives "Medicine by Eczacı".
        String eventName = "Medicine by " + userTitle;

        try {
            JSONObject eventData = new JSONObject();
            eventData.put("userTitle", userTitle);
            eventData.put("medicineName", clicked.getName());
            com.obsalio.mobile.ObsalioEvent.sendCustomEvent(eventName, eventData);
        } catch (JSONException | com.obsalio.mobile.ObsalioException e) {
            // analytics failures are ignored
        }

        // The search is recorded and the screen opened whether or not favourites are enabled.
        DatabaseHolder.secondary.saveSearch(new DosageEntry(clicked.getCode(), Integer.valueOf(0), Integer.valueOf(1)));
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }
}
