/*
 * Listener on the add drug dialog's reminder switch that shows or hides the emergency alarm rows.
 * The emergency settings are read from favouritePrefs on every toggle, so a change made in the
 * settings counts from the next toggle.
 */
package biz.bravirel.hazir;

import android.view.View;
import android.widget.RelativeLayout;

import com.rey.material.widget.Switch;

/**
 * Offers the emergency alarm row only while the drug's reminder is on.
 */
final class ReminderSwitchListener implements Switch.OnCheckedChangeListener {
    final AddDrugDialogBuilder builder;
    final RelativeLayout urgentSwitchRow;
    final RelativeLayout urgentDurationRow;

    ReminderSwitchListener(AddDrugDialogBuilder builder, RelativeLayout urgentSwitchRow, RelativeLayout urgentDurationRow) {
        this.builder = builder;
        this.urgentSwitchRow = urgentSwitchRow;
        this.urgentDurationRow = urgentDurationRow;
    }

    @Override
    public final void onCheckedChanged(Switch view, boolean checked) {
        // An emergency alarm calls the emergency contact, so the row is offered only when the
        // emergency alert is on in the settings and a contact number is stored.
        boolean emergencyReady = builder.activity.favouritePrefs.getBoolean("ACIL_UYARI_ONOFF", false)
                && builder.activity.favouritePrefs.getString("ACIL_DURUM_TELEFON", null) != null;
        if (checked && emergencyReady) {
            // Only the switch row appears; the duration row keeps its current visibility.
            urgentSwitchRow.setVisibility(View.VISIBLE);
        } else {
            // Both rows are hidden and the emergency switch is unticked, so the switch is never
            // left on behind a hidden row.
            urgentSwitchRow.setVisibility(View.GONE);
            urgentDurationRow.setVisibility(View.GONE);
            builder.activity.urgentAlarmSwitch.setChecked(false);
        }
    }
}
