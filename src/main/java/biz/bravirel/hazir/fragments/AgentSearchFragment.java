package biz.bravirel.hazir.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.adapters.AgentAdapter;

import com.obsalio.mobile.ObsalioEvent;
import com.rey.material.widget.EditText;

/**
 * Active-ingredient autocomplete; picking a suggestion opens DrugsFromEnd with the ingredient code
 * under "etken".
 */
public final class AgentSearchFragment extends Fragment {

    /**
     * @var agentField
     *            autocomplete field
     */
    private EditText agentField;

    /**
     * @var agentAdapter
     *            active ingredient list adapter
     */
    AgentAdapter agentAdapter;

    /**
     * Factory method
     *
     * @return an instance of {@link AgentSearchFragment}
     */
    public static AgentSearchFragment newInstance() {
        return new AgentSearchFragment();
    }

    /**
     * @param savedInstanceState
     *            {@link Bundle}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        agentField = (EditText) getActivity().findViewById(R.id.etken);

        // Package-visible because AgentItemClickListener resolves the clicked position through
        // this adapter.
        agentAdapter = new AgentAdapter(getActivity());
        agentField.setAdapter(agentAdapter);

        agentField.setOnItemClickListener(new AgentItemClickListener(this));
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
        View view = inflater.inflate(R.layout.etken, container, false);
        return view;
    }

    @Override
    public void onStart() {
        // onActivityStart and onActivityStop are paired across onStart and onStop.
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
        // agentField is set in onActivityCreated, which always runs before onResume.
        agentField.setText("");
        super.onResume();
    }
}
