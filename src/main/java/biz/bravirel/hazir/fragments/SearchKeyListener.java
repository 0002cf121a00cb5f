/*
 * Starts an indication search when Enter is released in the fragment's search field. Text longer
 * than two characters opens DrugsFromEnd with it under "endikasyon"; otherwise the field shows an
 * error. It checks input the same way SearchButtonListener does.
 */
package biz.bravirel.hazir.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import biz.bravirel.hazir.DrugsFromEnd;

final class SearchKeyListener implements View.OnKeyListener {
    final IndicationSearchFragment fragment;

    SearchKeyListener(IndicationSearchFragment adi) {
        this.fragment = adi;
    }

    /**
     * @param view
     *            view
     * @param keyCode
     *            key code
     * @param keyEvent
     *            key event
     * @return is handled
     */
    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        // Only the ACTION_UP of Enter is handled, so one press searches once. Every other key
        // returns false and is left to the field.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
            // This branch catches only an empty field; "" shows the message here, while "ab" falls
            // through to the check below, which shows the same message.
            if (fragment.searchField.getText() != null
                    && fragment.searchField.getText().toString().isEmpty() && fragment.searchField.getText().length() < 3) {
                fragment.searchField.setError("En az 3 harf girmelisiniz!");
            } else {
                Intent i = new Intent(fragment.getActivity(), DrugsFromEnd.class);
                Bundle b = new Bundle();
                // A search needs getText() to be non-null and longer than 2 characters: "abc" searches,
                // while "ab" shows the message.
                if (fragment.searchField.getText() != null
                        && !fragment.searchField.getText().toString().isEmpty() && fragment.searchField.getText().length() > 2) {
                    b.putString("endikasyon", fragment.searchField.getText().toString());
                    i.putExtras(b);
                    fragment.startActivity(i);
                    // Returning true marks the key as consumed; the error path returns false.
                    return true;
                } else {
                    fragment.searchField.setError("En az 3 harf girmelisiniz!");
                    return false;
                }
            }
        }
        return false;
    }
}
