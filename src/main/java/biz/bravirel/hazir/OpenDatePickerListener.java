/*
 * Shows a date picker for the prescription date when dateButton is tapped.
 * PrescriptionDatePickerBuilder writes the chosen date back onto the button.
 */
package biz.bravirel.hazir;

import android.view.View;

import com.rey.material.app.DialogFragment;

import java.text.ParseException;

/**
 * Opens the date picker for the prescription date.
 */
final class OpenDatePickerListener implements View.OnClickListener {
    final PrescriptionAdd activity;

    OpenDatePickerListener(PrescriptionAdd prescriptionAdd) {
        this.activity = prescriptionAdd;
    }

    @Override
    public final void onClick(View view) {
        PrescriptionDatePickerBuilder builder = new PrescriptionDatePickerBuilder(this);
        // The picker opens on the date the button shows.
        try {
            // The button text must be in AppUtils.dateFormat, the format the picker writes back,
            // so the picker reopens on the last chosen date.
            builder.date(AppUtils.dateFormat.parse(activity.dateButton.getText().toString()).getTime());
        } catch (ParseException e) {
            // keeps today
        }
        builder.positiveAction("TAMAM").negativeAction("VAZGE\u00c7");
        // Shown with a null tag, so the fragment cannot be found later by tag.
        DialogFragment.newInstance(builder).show(activity.getSupportFragmentManager(), null);
    }
}
