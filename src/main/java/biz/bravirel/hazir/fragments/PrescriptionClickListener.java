package biz.bravirel.hazir.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import biz.bravirel.hazir.PrescriptionDescription;
import biz.bravirel.hazir.model.MenuSection;

final class PrescriptionClickListener implements AdapterView.OnItemClickListener {

    private final PrescriptionsFragment prescriptionsFragment;

    public PrescriptionClickListener(PrescriptionsFragment prescriptionsFragment) {
        this.prescriptionsFragment = prescriptionsFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(prescriptionsFragment.getActivity(), PrescriptionDescription.class);
        Bundle b = new Bundle();
        // The item's sort order is passed as the prescription identifier. The long-click path
        // gives the same value to the delete listener as the prescription id.
        b.putInt("recete", ((MenuSection) prescriptionsFragment.adapter.getItem(position)).getSortOrder());
        intent.putExtras(b);
        prescriptionsFragment.startActivity(intent);
    }
}
