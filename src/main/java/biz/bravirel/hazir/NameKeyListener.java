/*
 * Runs the same check as the dialog's save path, PrescriptionAdd.isDrugNameValid, when Enter is
 * released in the name field, and marks the field with the same error text.
 */
package biz.bravirel.hazir;

import android.view.KeyEvent;
import android.view.View;

/**
 * Shows an error on the drug name field when Enter is released on a missing or too long name.
 */
final class NameKeyListener implements View.OnKeyListener {
    final AddDrugDialogBuilder builder;

    NameKeyListener(AddDrugDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only ACTION_UP counts. A valid name or any other key returns false, so the field handles
        // the event as usual.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP
                && !PrescriptionAdd.isDrugNameValid(builder.activity.drugNameInput.getText().toString())) {
            builder.activity.drugNameInput.setError("Eksik yada hatal\u0131 ila\u00e7 ad\u0131!");
            return true;
        }
        return false;
    }
}
