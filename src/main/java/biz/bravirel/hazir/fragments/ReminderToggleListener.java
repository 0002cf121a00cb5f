/*
 * Mirrors the reminder switch into the "ILAC_HATIRLATMA_ONOFF" preference, storing true when on
 * and false when off. Each change is applied at once through the settings fragment's shared
 * favouritesEditor. Unlike the emergency switch, it shows or hides no view.
 */
package biz.bravirel.hazir.fragments;

import com.rey.material.widget.Switch;

final class ReminderToggleListener implements Switch.OnCheckedChangeListener {
    final SettingsFragment settings;

    ReminderToggleListener(SettingsFragment fragment) {
        this.settings = fragment;
    }

    /**
     * @param isChecked whether the reminder switch is on
     */
    @Override
    public final void onCheckedChanged(Switch view, boolean isChecked) {
        if (isChecked) {
            this.settings.favouritesEditor.putBoolean("ILAC_HATIRLATMA_ONOFF", true);
            this.settings.favouritesEditor.apply();
        } else {
            this.settings.favouritesEditor.putBoolean("ILAC_HATIRLATMA_ONOFF", false);
            this.settings.favouritesEditor.apply();
        }
    }
}
