/*
 * The positive action copies the picked day, month and year into the add drug activity's startDate
 * and writes the formatted date on its start date button, reaching both through
 * listener.builder.activity. The negative action adds nothing to the superclass.
 */
package biz.bravirel.hazir;

import com.rey.material.app.DatePickerDialog;

import java.util.Calendar;

/**
 * Date picker for a drug's start date, opened from the add drug dialog.
 */
class StartDatePickerBuilder extends DatePickerDialog.Builder {
    final ShowDialogClickListener listener;

    StartDatePickerBuilder(ShowDialogClickListener showDialogClickListener) {
        super(R.style.Material_App_Dialog_DatePicker_Light);
        this.listener = showDialogClickListener;
    }

    @Override
    public final void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
        // The picked values live in the shown DatePickerDialog, which is taken from the fragment.
        DatePickerDialog datePickerDialog = (DatePickerDialog) fragment.getDialog();
        // Only the date changes; the time of day in startDate is kept.
        this.listener.builder.activity.startDate.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDay());
        // getMonth goes straight into Calendar.MONTH, so both must count months from the same
        // base.
        this.listener.builder.activity.startDate.set(Calendar.MONTH, datePickerDialog.getMonth());
        this.listener.builder.activity.startDate.set(Calendar.YEAR, datePickerDialog.getYear());
        // This button text, not startDate, is what gets saved as the reminder message.
        this.listener.builder.activity.startDateButton.setText(datePickerDialog.getFormattedDate(AppUtils.dateFormat));
        super.onPositiveActionClicked(fragment);
    }

    @Override
    public final void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
        super.onNegativeActionClicked(fragment);
    }
}
