/*
 * Removes the drug name error when the field is entered again, so a message left by
 * NameKeyListener or by the dialog's save check does not stay while typing.
 */
package biz.bravirel.hazir;

import android.view.View;

/**
 * Clears the drug name field's error each time it gains focus.
 */
final class NameFocusListener implements View.OnFocusChangeListener {
    final AddDrugDialogBuilder builder;

    NameFocusListener(AddDrugDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            builder.activity.drugNameInput.setError(null);
        }
    }
}
