/*
 * Builds the date picker that OpenDatePickerListener opens, using the light date picker style. On
 * confirm it puts the picked date on the activity's dateButton, in the format that
 * OpenDatePickerListener parses when the picker is opened again.
 */
package biz.bravirel.hazir;

import com.rey.material.app.DatePickerDialog;

/**
 * Date picker for the prescription date shown on dateButton.
 */
class PrescriptionDatePickerBuilder extends DatePickerDialog.Builder {
    /**
     * The activity is reached through the listener that opened the picker.
     */
    final OpenDatePickerListener listener;

    PrescriptionDatePickerBuilder(OpenDatePickerListener openDatePickerListener) {
        super(R.style.Material_App_Dialog_DatePicker_Light);
        this.listener = openDatePickerListener;
    }

    @Override
    public final void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
        DatePickerDialog datePickerDialog = (DatePickerDialog) fragment.getDialog();
        // Writes the picked date in AppUtils.dateFormat before calling the base handler.
        this.listener.activity.dateButton.setText(datePickerDialog.getFormattedDate(AppUtils.dateFormat));
        super.onPositiveActionClicked(fragment);
    }

    @Override
    public final void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
        // Cancel keeps the button text as it was.
        super.onNegativeActionClicked(fragment);
    }
}
