package biz.bravirel.hazir;

import android.view.View;
import android.widget.RelativeLayout;

import com.rey.material.widget.Switch;

/**
 * Shows the emergency delay row while the drug's emergency alarm is on.
 */
final class EmergencySwitchListener implements Switch.OnCheckedChangeListener {
    final PrescriptionAdd$9 builder;
    final RelativeLayout urgentDurationRow;

    EmergencySwitchListener(PrescriptionAdd$9 prescriptionAdd$9, RelativeLayout urgentDurationRow) {
        this.builder = prescriptionAdd$9;
        this.urgentDurationRow = urgentDurationRow;
    }

    @Override
    public final void onCheckedChanged(Switch view, boolean checked) {
        urgentDurationRow.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
