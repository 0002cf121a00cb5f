package biz.bravirel.hazir.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.database.DatabaseHolder;

import com.obsalio.mobile.ObsalioEvent;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

/**
 * Free-text indication search that opens DrugsFromEnd with the text under "endikasyon" once it has
 * at least 3 characters.
 */
public final class IndicationSearchFragment extends Fragment {

    /**
     * @var searchField
     *            search field
     */
    EditText searchField;

    /**
     * Factory method
     *
     * @return an instance of {@link IndicationSearchFragment}
     */
    public static IndicationSearchFragment newInstance() {
        return new IndicationSearchFragment();
    }

    /**
     * @param savedInstanceState
     *            {@link Bundle}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        searchField = (EditText) getActivity().findViewById(R.id.endikasyon);
        // The field uses the primary database's typeface.
        searchField.setTypeface(DatabaseHolder.primary.getTypeface());
        Button btnyenile = (Button) getActivity().findViewById(R.id.bulIlac);

        // The Enter key and the button apply the same minimum-length check before searching.
        searchField.setOnKeyListener((new SearchKeyListener(this)));
        searchField.setOnFocusChangeListener(new SearchFocusListener(this));
        btnyenile.setOnClickListener(new SearchButtonListener(this));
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

        View view = inflater.inflate(R.layout.endikasyon, container, false);

        return view;
    }

    @Override
    public void onResume() {
        // searchField is assigned in onActivityCreated, which always runs before onResume, so it
        // is set here.
        searchField.setText("");
        super.onResume();
    }

    @Override
    public void onStart() {
        // onActivityStart and onActivityStop are paired across onStart and onStop, as in the other fragments.
        ObsalioEvent.onActivityStart(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        ObsalioEvent.onActivityStop(getActivity());
        super.onStop();
    }

}
