package biz.bravirel.hazir;

import android.view.View;

/**
 * Clears the pill count field's error each time it gains focus.
 */
final class QuantityFocusListener implements View.OnFocusChangeListener {
    final PrescriptionAdd$9 builder;

    QuantityFocusListener(PrescriptionAdd$9 prescriptionAdd$9) {
        this.builder = prescriptionAdd$9;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            builder.activity.totalAmountInput.setError(null);
        }
    }
}
