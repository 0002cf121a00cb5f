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
    public final void a(com.rey.material.app.l fragment) {
        DatePickerDialog datePickerDialog = (DatePickerDialog) fragment.getDialog();
        // Fields 5, 2 and 1 are Calendar.DAY_OF_MONTH, MONTH and YEAR. Only the date changes; the
        // time of day in startDate is kept.
        this.listener.builder.activity.startDate.set(5, datePickerDialog.b());
        this.listener.builder.activity.startDate.set(2, datePickerDialog.c());
        this.listener.builder.activity.startDate.set(1, datePickerDialog.d());
        // This button text, not startDate, is what gets saved as the reminder message.
        this.listener.builder.activity.startDateButton.setText(datePickerDialog.a(AppUtils.dateFormat));
        super.a(fragment);
    }

    @Override
    public final void b(com.rey.material.app.l fragment) {
        super.b(fragment);
    }
}
