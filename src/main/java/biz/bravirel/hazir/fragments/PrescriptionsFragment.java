/*
 * Shows every stored prescription in a list, sending taps to the detail screen and long presses to
 * the delete popup. Once the activity exists, the list view is looked up in the host activity's
 * layout and filled from the database through a new adapter. The listeners read rows through the
 * package-visible adapter field. Start and stop are reported to ObsalioEvent with the host
 * activity.
 */
package biz.bravirel.hazir.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.adapters.PrescriptionAdapter;
import biz.bravirel.hazir.database.DatabaseHolder;

import com.obsalio.mobile.ObsalioEvent;

import java.util.List;

public final class PrescriptionsFragment extends Fragment {

    private List prescriptions;
    private ListView listView;

    /**
     * Null before onActivityCreated and after onDestroy. reloadPrescriptions relies on this and
     * does nothing while the list is not set up.
     */
    PrescriptionAdapter adapter = null;

    public static PrescriptionsFragment newInstance() {
        return new PrescriptionsFragment();
    }

    public final void reloadPrescriptions() {

        if (adapter != null) {
            prescriptions = DatabaseHolder.secondary.getAllPrescriptions();
            // A new adapter is built each time instead of updating the old one, so the list shows
            // a fresh query result.
            adapter = new PrescriptionAdapter(getActivity(), prescriptions);
            listView.setAdapter(adapter);
        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the activity's findViewById, so the layout inflated in onCreateView must already be
        // attached to the activity here.
        listView = (ListView) getActivity().findViewById(R.id.listReceteler);
        prescriptions = DatabaseHolder.secondary.getAllPrescriptions();
        adapter = new PrescriptionAdapter(getActivity(), prescriptions);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new PrescriptionClickListener(this));
        listView.setOnItemLongClickListener(new PrescriptionLongClickListener(this));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        // Inflates the same menu resource that the long-press popup uses.
        inflater.inflate(R.menu.prescription_menu, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recete, container, false);
    }

    @Override
    public final void onDestroy() {
        adapter = null;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        ObsalioEvent.onActivityStart(getActivity());
        super.onStart();

    }

    @Override
    public final void onStop() {
        ObsalioEvent.onActivityStop(getActivity());
        super.onStop();
    }

}
