/*
 * Key listener on the same pill count field; parseDrugCount receives the typed text and the
 * selected doses-per-day item, and -1 is its rejection value.
 */
package biz.bravirel.hazir;

import android.view.KeyEvent;
import android.view.View;

/**
 * Shows an error on the pill count field when Enter is released on a count parseDrugCount
 * rejects.
 */
final class QuantityKeyListener implements View.OnKeyListener {
    final AddDrugDialogBuilder builder;

    QuantityKeyListener(AddDrugDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // The spinner items must be Integers for this cast. Returning true marks only this Enter
        // release as handled; other keys and accepted counts return false.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP
                && PrescriptionAdd.parseDrugCount(builder.activity.totalAmountInput.getText().toString(),
                        (Integer) builder.activity.dosesPerDaySpinner.getSelectedItem()).intValue() == -1) {
            builder.activity.totalAmountInput.setError("Hatal\u0131 adet giri\u015fi!");
            return true;
        }
        return false;
    }
}
