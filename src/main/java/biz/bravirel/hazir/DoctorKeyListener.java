/*
 * Checks the doctor input when Enter is released and marks it with an error if it is empty.
 */
package biz.bravirel.hazir;

import android.view.KeyEvent;
import android.view.View;

/**
 * Shows an error on the doctor field when Enter is released while it is empty.
 */
final class DoctorKeyListener implements View.OnKeyListener {
    final PrescriptionAdd activity;

    DoctorKeyListener(PrescriptionAdd prescriptionAdd) {
        this.activity = prescriptionAdd;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only ACTION_UP is checked, so one key press is handled once; trim makes a field holding
        // only spaces count as empty.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP
                && activity.doctorInput.getText().toString().trim().isEmpty()) {
            activity.doctorInput.setError("Doktor ad\u0131 bo\u015f b\u0131rak\u0131lamaz!");
            // Returning true consumes this Enter press. Any other key, or a field with text,
            // returns false and is handled as usual.
            return true;
        }
        return false;
    }
}
