/*
 * Ties the visibility of the urgent duration row in the add drug dialog to the emergency switch;
 * unchecking the switch hides the row again.
 */
package biz.bravirel.hazir;

import android.view.View;
import android.widget.RelativeLayout;

import com.rey.material.widget.Switch;

/**
 * Shows the emergency delay row while the drug's emergency alarm is on.
 */
final class EmergencySwitchListener implements Switch.OnCheckedChangeListener {
    final AddDrugDialogBuilder builder;
    final RelativeLayout urgentDurationRow;

    EmergencySwitchListener(AddDrugDialogBuilder builder, RelativeLayout urgentDurationRow) {
        this.builder = builder;
        this.urgentDurationRow = urgentDurationRow;
    }

    @Override
    public final void onCheckedChanged(Switch view, boolean checked) {
        // GONE rather than INVISIBLE, so the hidden row takes no space and the dialog shrinks.
        urgentDurationRow.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
