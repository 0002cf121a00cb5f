/*
 * Keeps the favourites switch, the count spinner and the stored "FAV_DRUGS_ONOFF" flag in step.
 * Turning the switch on shows the spinner and stores true; turning it off hides the spinner with
 * GONE, so it takes no space, and stores false.
 */
package biz.bravirel.hazir.fragments;

import android.view.View;

import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

final class SwitchListener implements Switch.OnCheckedChangeListener {
    final SettingsFragment settingsFragment;
    final Spinner spinner;

    SwitchListener(SettingsFragment settingsFragment, Spinner spinner) {
        this.settingsFragment = settingsFragment;
        this.spinner = spinner;
    }

    /**
     * Writes through the fragment's favouritesEditor, so onActivityCreated must have assigned it
     * first; apply saves asynchronously.
     */
    public final void onCheckedChanged(Switch view, boolean checked) {
        if(checked) {
            this.spinner.setVisibility(View.VISIBLE);
            this.settingsFragment.favouritesEditor.putBoolean("FAV_DRUGS_ONOFF", true);
            this.settingsFragment.favouritesEditor.apply();
        } else {
            this.spinner.setVisibility(View.GONE);
            this.settingsFragment.favouritesEditor.putBoolean("FAV_DRUGS_ONOFF", false);
            this.settingsFragment.favouritesEditor.apply();
        }

    }
}
