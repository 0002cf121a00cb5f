/*
 * Removes the diagnosis input's error mark when the user returns to the field, so a message left
 * by DiagnosisKeyListener does not stay while they type.
 */
package biz.bravirel.hazir;

import android.view.View;

/**
 * Clears the diagnosis field's error each time it gains focus.
 */
final class DiagnosisFocusListener implements View.OnFocusChangeListener {
    final PrescriptionAdd activity;

    DiagnosisFocusListener(PrescriptionAdd prescriptionAdd) {
        this.activity = prescriptionAdd;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Losing focus leaves any error in place.
        if (hasFocus) {
            activity.diagnosisInput.setError(null);
        }
    }
}
