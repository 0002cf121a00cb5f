package biz.bravirel.hazir.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import biz.bravirel.hazir.DrugsFromEnd;
import biz.bravirel.hazir.R;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.obsalio.mobile.ObsalioEvent;

/**
 * Fragment whose lyBarkod layout starts a barcode scan and, after a successful scan, opens
 * DrugsFromEnd with the scanned contents under "barkod".
 */
public final class BarcodeFragment extends Fragment {

    /**
     * Factory method
     *
     * @return an instance of {@link BarcodeFragment}
     */
    public static BarcodeFragment newInstance() {
        return new BarcodeFragment();
    }

    /**
     * @param savedInstanceState
     *            {@link Bundle}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up through the activity, so the fragment's layout must already be attached;
        // onActivityCreated runs after onCreateView.
        RelativeLayout ln = (RelativeLayout) getActivity().findViewById(R.id.lyBarkod);

        ln.setOnClickListener(new BarcodeButtonListener(this));
    }

    /**
     * @param requestCode
     *            The integer request code originally supplied to startActivityForResult(), allowing you to identify
     *            who this result came from.
     * @param resultCode
     *            The integer result code returned by the child activity through its setResult().
     * @param data
     *            An Intent, which can return result data to the caller (various data can be attached to Intent
     *            "extras").
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE:
                // Cancelled scans open nothing, and neither does a null parse result.
                if (resultCode == Activity.RESULT_OK) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (scanResult != null) {
                        Intent i = new Intent(getActivity(), DrugsFromEnd.class);
                        Bundle b = new Bundle();
                        b.putString("barkod", scanResult.getContents());
                        i.putExtras(b);
                        startActivity(i);
                    }
                }
                break;
            default:
                // Any other request code goes to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @param inflater
     *            the layout inflater
     * @param container
     *            the view group
     * @param savedInstanceState
     *            the bundle
     * @return the created view
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle
            savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.barkod, container, false);

        return view;
    }

    @Override
    public void onStart() {
        // onActivityStart in onStart and onActivityStop in onStop are called as a pair with the same activity; keep them
        // paired if either moves.
        ObsalioEvent.onActivityStart(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        ObsalioEvent.onActivityStop(getActivity());
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
