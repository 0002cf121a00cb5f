package biz.bravirel.hazir;

import com.rey.material.app.DatePickerDialog;

/**
 * Date picker for a drug's start date, opened from the add drug dialog.
 */
class PrescriptionAdd$9$3$1 extends DatePickerDialog.Builder {
    final ShowDialogClickListener listener;

    PrescriptionAdd$9$3$1(ShowDialogClickListener showDialogClickListener) {
        super(R.style.Material_App_Dialog_DatePicker_Light);
        this.listener = showDialogClickListener;
    }

    @Override
    public final void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
        DatePickerDialog datePickerDialog = (DatePickerDialog) fragment.getDialog();
        // Fields 5, 2 and 1 are Calendar.DAY_OF_MONTH, MONTH and YEAR. Only the date changes; the
        // time of day in startDate is kept.
        this.listener.builder.activity.startDate.set(5, datePickerDialog.getDay());
        this.listener.builder.activity.startDate.set(2, datePickerDialog.getMonth());
        this.listener.builder.activity.startDate.set(1, datePickerDialog.getYear());
        // This button text, not startDate, is what gets saved as the reminder message.
        this.listener.builder.activity.startDateButton.setText(datePickerDialog.getFormattedDate(AppUtils.dateFormat));
        super.onPositiveActionClicked(fragment);
    }

    @Override
    public final void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
        super.onNegativeActionClicked(fragment);
    }
}
