package biz.bravirel.hazir.fragments;

import android.view.View;

/**
 * Clears the field's error each time the field gains focus.
 */
final class SearchFocusListener implements View.OnFocusChangeListener {
    final IndicationSearchFragment fragment;

    SearchFocusListener(IndicationSearchFragment searchIndicationFragment) {
        this.fragment = searchIndicationFragment;
    }

    /**
     * @param view
     *            field
     * @param hasFocus
     *            has focus
     */
    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            fragment.searchField.setError(null);
        }

    }
}
