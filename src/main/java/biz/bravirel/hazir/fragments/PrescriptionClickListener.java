/*
 * Opens the prescription detail screen when a list row is tapped, passing the tapped
 * prescription's id under the extra key "recete". It reads the row through the fragment's adapter
 * field, so it only works once the fragment has built that adapter.
 */
package biz.bravirel.hazir.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import biz.bravirel.hazir.PrescriptionDescription;
import biz.bravirel.hazir.model.Prescription;

final class PrescriptionClickListener implements AdapterView.OnItemClickListener {

    private final PrescriptionsFragment prescriptionsFragment;

    public PrescriptionClickListener(PrescriptionsFragment prescriptionsFragment) {
        this.prescriptionsFragment = prescriptionsFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The intent is built on the fragment's activity, so the fragment must still be attached
        // when the tap arrives.
        Intent intent = new Intent(prescriptionsFragment.getActivity(), PrescriptionDescription.class);
        Bundle b = new Bundle();
        // The long-click path gives the same id to the delete listener.
        b.putInt("recete", prescriptionsFragment.adapter.getItem(position).getId());
        intent.putExtras(b);
        prescriptionsFragment.startActivity(intent);
    }
}
