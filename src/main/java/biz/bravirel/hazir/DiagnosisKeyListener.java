/*
 * Checks the diagnosis input when Enter is released and marks it with an error if it is empty.
 */
package biz.bravirel.hazir;

import android.view.KeyEvent;
import android.view.View;

/**
 * Shows an error on the diagnosis field when Enter is released while it is empty.
 */
final class DiagnosisKeyListener implements View.OnKeyListener {
    final PrescriptionAdd activity;

    DiagnosisKeyListener(PrescriptionAdd prescriptionAdd) {
        this.activity = prescriptionAdd;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only ACTION_UP is checked, so one key press is handled once; trim makes a field holding
        // only spaces count as empty.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP
                && activity.diagnosisInput.getText().toString().trim().isEmpty()) {
            activity.diagnosisInput.setError("Te\u015fhis bo\u015f b\u0131rak\u0131lamaz!");
            // Returning true consumes this Enter press. Any other key, or a field with text,
            // returns false so the field handles the event as usual.
            return true;
        }
        return false;
    }
}
