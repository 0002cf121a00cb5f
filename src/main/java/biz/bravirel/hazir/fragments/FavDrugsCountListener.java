/*
 * Saves the chosen number of frequently used drugs. The Integer at the clicked spinner position is
 * stored under "FAV_DRUGS_COUNT" through the settings fragment's favouritesEditor. The spinner is
 * then set to that position and a toast confirms the value.
 */
package biz.bravirel.hazir.fragments;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.rey.material.widget.Spinner;

final class FavDrugsCountListener implements Spinner.OnItemClickListener {
    final SettingsFragment settings;
    final ArrayAdapter adapter;
    final Spinner spinner;

    FavDrugsCountListener(SettingsFragment fragment, ArrayAdapter sp, Spinner cSpin) {
        this.settings = fragment;
        this.adapter = sp;
        this.spinner = cSpin;
    }

    /**
     * @param position
     *            position
     */
    @Override
    public final boolean onItemClick(Spinner parent, View view, int position, long id) {
        // The cast requires the adapter to hold Integer items; any other item type throws
        // ClassCastException here.
        Integer value = (Integer) adapter.getItem(position);
        settings.favouritesEditor.putInt("FAV_DRUGS_COUNT", value);
        settings.favouritesEditor.apply();
        spinner.setSelection(position);
        Toast.makeText(settings.getActivity(),
                "Sık Kullanılan sayısı " + value + " olarak güncellendi!", Toast.LENGTH_SHORT).show();

        return false;
    }
}
