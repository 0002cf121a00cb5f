/*
 * Removes the doctor input's error mark when the user returns to the field, so a message left by
 * DoctorKeyListener does not stay while typing.
 */
package biz.bravirel.hazir;

import android.view.View;

/**
 * Clears the doctor field's error each time it gains focus.
 */
final class DoctorFocusListener implements View.OnFocusChangeListener {
    final PrescriptionAdd activity;

    DoctorFocusListener(PrescriptionAdd prescriptionAdd) {
        this.activity = prescriptionAdd;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Losing focus leaves any error in place.
        if (hasFocus) {
            activity.doctorInput.setError(null);
        }
    }
}
