/*
 * Keeps the emergency-warning switch, the given layout's visibility and the "ACIL_UYARI_ONOFF"
 * preference in step. On shows the layout and stores true. Off hides it with GONE, so it takes no
 * space, and stores false. Both writes go through the settings fragment's shared favouritesEditor.
 */
package biz.bravirel.hazir.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import com.rey.material.widget.Switch;

final class EmergencyToggleListener implements Switch.OnCheckedChangeListener {
    final SettingsFragment settings;
    final RelativeLayout layout;

    EmergencyToggleListener(SettingsFragment settingsFragment, RelativeLayout ln) {
        this.settings = settingsFragment;
        this.layout = ln;
    }

    /**
     * @param isChecked whether the emergency switch is on
     */
    @Override
    public final void onCheckedChanged(Switch view, boolean isChecked) {
        if (isChecked) {
            this.layout.setVisibility(View.VISIBLE);
            this.settings.favouritesEditor.putBoolean("ACIL_UYARI_ONOFF", true);
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            this.settings.favouritesEditor.apply();
        } else {
            this.layout.setVisibility(View.GONE);
            this.settings.favouritesEditor.putBoolean("ACIL_UYARI_ONOFF", false);
            this.settings.favouritesEditor.apply();
        }
    }
}
