package biz.bravirel.hazir.fragments;

import android.view.View;

/**
 * Calls the field's a(CharSequence) with null each time the field gains focus.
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
            // The cast is needed because a bare null would not select this a(...) overload.
            fragment.searchField.a((CharSequence) null);
        }

    }
}
