package biz.bravirel.hazir;

import android.view.View;

/**
 * Clears the drug name field's error each time it gains focus.
 */
final class NameFocusListener implements View.OnFocusChangeListener {
    final PrescriptionAdd$9 builder;

    NameFocusListener(PrescriptionAdd$9 prescriptionAdd$9) {
        this.builder = prescriptionAdd$9;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            builder.activity.drugNameInput.setError(null);
        }
    }
}
