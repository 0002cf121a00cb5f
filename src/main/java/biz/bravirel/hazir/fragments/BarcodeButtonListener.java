package biz.bravirel.hazir.fragments;

import android.view.View;

import biz.bravirel.hazir.BarcodeScanner;

/**
 * Builds a new BarcodeScanner from the host activity on every click and starts a scan with it.
 */
final class BarcodeButtonListener implements View.OnClickListener {
    final BarcodeFragment fragment;

    BarcodeButtonListener(BarcodeFragment fr) {
        this.fragment = fr;
    }

    @Override
    public final void onClick(View view) {
        BarcodeScanner scanner = new BarcodeScanner(fragment.getActivity());
        scanner.initiateScan();
    }
}
