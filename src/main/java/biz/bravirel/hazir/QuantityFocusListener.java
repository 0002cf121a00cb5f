/*
 * Listener on the add drug dialog's pill count field, reached through the builder's activity. It
 * acts only when the field gains focus, so an error stays visible while the user is elsewhere.
 */
package biz.bravirel.hazir;

import android.view.View;

/**
 * Clears the pill count field's error each time it gains focus.
 */
final class QuantityFocusListener implements View.OnFocusChangeListener {
    final AddDrugDialogBuilder builder;

    QuantityFocusListener(AddDrugDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            builder.activity.totalAmountInput.setError(null);
        }
    }
}
