package biz.bravirel.hazir.fragments;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Builds a new IntentIntegrator from the host activity on every click and starts a scan with it.
 */
final class BarcodeButtonListener implements View.OnClickListener {
    final BarcodeFragment fragment;

    BarcodeButtonListener(BarcodeFragment fr) {
        this.fragment = fr;
    }

    @Override
    public final void onClick(View view) {
        IntentIntegrator scanner = new IntentIntegrator(fragment.getActivity());
        scanner.initiateScan();
    }
}
