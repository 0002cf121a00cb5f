package biz.bravirel.hazir;

import android.view.View;

import com.rey.material.app.DialogFragment;

/**
 * Opens the date picker for the drug's start date.
 */
final class ShowDialogClickListener implements View.OnClickListener {
    final PrescriptionAdd$9 builder;

    ShowDialogClickListener(PrescriptionAdd$9 prescriptionAdd$9) {
        this.builder = prescriptionAdd$9;
    }

    @Override
    public final void onClick(View view) {
        PrescriptionAdd$9$3$1 picker = new PrescriptionAdd$9$3$1(this);
        // The picker opens on the current start date.
        picker.date(builder.activity.startDate.getTimeInMillis());
        picker.positiveAction("TAMAM").negativeAction("VAZGE\u00c7");
        DialogFragment.newInstance(picker).show(builder.activity.getSupportFragmentManager(), null);
    }
}
