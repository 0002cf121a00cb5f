package biz.bravirel.hazir.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import biz.bravirel.hazir.DrugsFromEnd;

/**
 * Button version of SearchKeyListener with the same minimum-length rule.
 */
final class SearchButtonListener implements View.OnClickListener {
    final IndicationSearchFragment fragment;

    SearchButtonListener(IndicationSearchFragment searchIndicationFragment) {
        this.fragment = searchIndicationFragment;
    }

    /**
     * @param view
     *            view
     */
    @Override
    public void onClick(final View view) {
        Intent i = new Intent(fragment.getActivity(), DrugsFromEnd.class);
        Bundle b = new Bundle();
        // At least 3 characters are needed: "abc" opens DrugsFromEnd, while "ab" or an empty field
        // calls setError(...) with the message instead.
        if (fragment.searchField.getText() != null
                && !fragment.searchField.getText().toString().isEmpty() && fragment.searchField.getText().length() > 2) {
            b.putString("endikasyon", fragment.searchField.getText().toString());
            i.putExtras(b);
            fragment.startActivity(i);
            return;
        } else {
            fragment.searchField.setError("En az 3 harf girmelisiniz!");
            return;
        }

    }
}
