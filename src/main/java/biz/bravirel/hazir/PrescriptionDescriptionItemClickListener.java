/*
 * Opens ReceteIlacDetay for the tapped drug of a stored prescription. It passes the reminder id as
 * "ilacId", and "fromService" is always false on this path.
 */
package biz.bravirel.hazir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import biz.bravirel.hazir.model.Reminder;

/**
 * Opens the dose history of the drug tapped in a stored prescription.
 */
final class PrescriptionDescriptionItemClickListener implements AdapterView.OnItemClickListener {
    final PrescriptionDescription activity;

    PrescriptionDescriptionItemClickListener(PrescriptionDescription prescriptionDescription) {
        this.activity = prescriptionDescription;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No adapter is set when no prescription was loaded.
        if (activity.drugAdapter == null) {
            return;
        }
        // The adapter's items are Reminder objects, and getReminderId must not be null for the
        // unboxing below.
        Reminder drug = activity.drugAdapter.getItem(position);
        Intent intent = new Intent(activity, ReceteIlacDetay.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ilacId", drug.getReminderId().intValue());
        bundle.putBoolean("fromService", false);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
