/*
 * Forwards a click to the settings fragment's pickEmergencyContact and keeps no state beyond the
 * fragment reference.
 */
package biz.bravirel.hazir.fragments;

import android.view.View;

final class SettingsButtonListener implements View.OnClickListener {
    final SettingsFragment settings;

    SettingsButtonListener(SettingsFragment fragment) {
        this.settings = fragment;
    }

    /**
     * @param view view
     */
    @Override
    public final void onClick(View view) {
        settings.pickEmergencyContact();
    }
}
