/*
 * Forwards a tap to PrescriptionAdd.showAddDrugDialog, which does the dialog setup, so this
 * listener keeps no state beyond the activity.
 */
package biz.bravirel.hazir;

import android.view.View;

/**
 * Opens the add drug dialog.
 */
final class PrescriptionAddClickListener implements View.OnClickListener {
    final PrescriptionAdd activity;

    PrescriptionAddClickListener(PrescriptionAdd prescriptionAdd) {
        this.activity = prescriptionAdd;
    }

    @Override
    public final void onClick(View view) {
        PrescriptionAdd.showAddDrugDialog(activity);
    }
}
