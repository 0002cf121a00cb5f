/*
 * Builds and handles the add-drug dialog of the prescription screen. onBuildDone fills the
 * activity's view fields from the dialog layout, sets up both spinners, hides the urgent rows and
 * attaches the input and switch listeners. onPositiveActionClicked reads those same activity
 * fields and checks name, count and start date in that order. When all three pass, it appends a
 * Reminder to the activity's drugs list and refreshes that list's adapter. The listeners and
 * PrescriptionAdd's static helpers reach the views through the activity, so onBuildDone must run
 * before any of them fire; building a new dialog replaces the view references the activity holds.
 */
package biz.bravirel.hazir;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import biz.bravirel.hazir.model.Reminder;

import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

import java.util.Calendar;

/**
 * Dialog for adding one drug. Its views are stored on the activity so the activity's static
 * helpers can read them.
 */
class AddDrugDialogBuilder extends SimpleDialog.Builder {
    /**
     * Screen that owns the view fields this builder fills and the drugs list it appends to.
     */
    final PrescriptionAdd activity;

    AddDrugDialogBuilder(PrescriptionAdd prescriptionAdd) {
        super();
        this.activity = prescriptionAdd;
    }

    @Override
    protected final void onBuildDone(Dialog dialog) {
        // Width fills the screen and height follows the content, which grows when the urgent rows
        // are shown.
        dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity.drugNameInput = (EditText) dialog.findViewById(R.id.edtIlacAdi);
        this.activity.dosesPerDaySpinner = (Spinner) dialog.findViewById(R.id.spinnerGundeKacKez);
        this.activity.alarmAdvanceSpinner = (Spinner) dialog.findViewById(R.id.spinnerAcilUyariSuresi);
        this.activity.totalAmountInput = (EditText) dialog.findViewById(R.id.edtToplamAdet);
        this.activity.startDateButton = (Button) dialog.findViewById(R.id.btnDateIlacBaslangicTarihi);
        this.activity.reminderSwitch = (Switch) dialog.findViewById(R.id.swtIlacHatirlatma);
        this.activity.urgentAlarmSwitch = (Switch) dialog.findViewById(R.id.swtIlacAcilUyari);
        RelativeLayout urgentSwitchLayout = (RelativeLayout) dialog.findViewById(R.id.rlIlacNewAcilUyariSwitch);
        RelativeLayout urgentDurationLayout = (RelativeLayout) dialog.findViewById(R.id.rlIlacNewAcilUyariSure);
        // Only 2 and 3 are offered, matching the two schedules in saveReminderHistory.
        Integer[] doseCounts = new Integer[]{Integer.valueOf(2), Integer.valueOf(3)};
        // Each spinner shows its selected item with row_spn and its open list with
        // row_spn_dropdown.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this.activity, R.layout.row_spn, doseCounts);
        arrayAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        this.activity.dosesPerDaySpinner.setAdapter(arrayAdapter);
        // The advance options come from the activity, but saving uses the selected position rather
        // than the shown text. Their order must therefore match the 30-minute steps computed in
        // onPositiveActionClicked.
        arrayAdapter = new ArrayAdapter(this.activity, R.layout.row_spn, this.activity.alarmAdvanceOptions);
        arrayAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        this.activity.alarmAdvanceSpinner.setAdapter(arrayAdapter);
        // Both urgent rows start hidden, and the switch listeners receive them.
        urgentSwitchLayout.setVisibility(View.GONE);
        urgentDurationLayout.setVisibility(View.GONE);
        this.activity.reminderSwitch.setOnCheckedChangeListener(new ReminderSwitchListener(this, urgentSwitchLayout, urgentDurationLayout));
        this.activity.urgentAlarmSwitch.setOnCheckedChangeListener(new EmergencySwitchListener(this, urgentDurationLayout));
        // The start date button opens a picker through ShowDialogClickListener; the text the
        // button shows afterwards is what the save path stores.
        this.activity.startDateButton.setOnClickListener(new ShowDialogClickListener(this));
        // These listeners are attached only after the view fields are set, because they read the
        // inputs back through builder.activity.
        this.activity.drugNameInput.setOnKeyListener(new NameKeyListener(this));
        this.activity.drugNameInput.setOnFocusChangeListener(new NameFocusListener(this));
        this.activity.totalAmountInput.setOnKeyListener(new QuantityKeyListener(this));
        this.activity.totalAmountInput.setOnFocusChangeListener(new QuantityFocusListener(this));
        // Shows startDate, which starts out as tomorrow.
        PrescriptionAdd.updateStartDateText(this.activity);
    }

    @Override
    public final void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
        // The name is checked before the count, so only one error shows at a time.
        int dosesPerDay = ((Integer) this.activity.dosesPerDaySpinner.getSelectedItem()).intValue();
        // parseDrugCount also receives the dose count and returns -1 for input it rejects. It runs
        // before the name check, but its result is only examined once the name passes.
        int drugCount = PrescriptionAdd.parseDrugCount(this.activity.totalAmountInput.getText().toString(), Integer.valueOf(dosesPerDay)).intValue();
        if (!PrescriptionAdd.isDrugNameValid(this.activity.drugNameInput.getText().toString())) {
            this.activity.drugNameInput.setError("Eksik yada hatal\u0131 ila\u00e7 ad\u0131!");
        } else if (drugCount == -1) {
            this.activity.totalAmountInput.setError("Hatal\u0131 adet giri\u015fi!");
        } else {
            // Example: at 10:00, a start date of today is rejected.
            Calendar instance = Calendar.getInstance();
            // the start date must lie after today, or be today before 9 o'clock
            if (instance.get(Calendar.YEAR) < this.activity.startDate.get(Calendar.YEAR) || ((instance.get(Calendar.YEAR) == this.activity.startDate.get(Calendar.YEAR) && instance.get(Calendar.DAY_OF_YEAR) < this.activity.startDate.get(Calendar.DAY_OF_YEAR)) || (instance.get(Calendar.YEAR) == this.activity.startDate.get(Calendar.YEAR) && instance.get(Calendar.DAY_OF_YEAR) == this.activity.startDate.get(Calendar.DAY_OF_YEAR) && instance.get(Calendar.HOUR_OF_DAY) < 9))) {
                // The Reminder fields are reused: repeatCount holds the doses per day, message the
                // start date text, vibrate the emergency switch, and priority the alarm advance in
                // minutes.
                Reminder reminder = new Reminder();
                reminder.setTitle(this.activity.drugNameInput.getText().toString());
                reminder.setRepeatCount(Integer.valueOf(dosesPerDay));
                // The pill count is stored as the end hour, and saveReminderHistory reads it as
                // the number of doses.
                reminder.setEndHour(Integer.valueOf(drugCount));
                // The date is taken from the button's text, not from startDate.
                reminder.setMessage(this.activity.startDateButton.getText().toString());
                reminder.setEnabled(Boolean.valueOf(this.activity.reminderSwitch.isChecked()));
                reminder.setVibrate(Boolean.valueOf(this.activity.urgentAlarmSwitch.isChecked()));
                // Index 0 to 3 maps to 30, 60, 90 or 120 minutes.
                reminder.setPriority(Integer.valueOf((this.activity.alarmAdvanceSpinner.getSelectedItemPosition() + 1) * 30));
                // The new drug is only added to the activity's in-memory list; nothing on this
                // path writes it to the database.
                this.activity.drugs.add(reminder);
                this.activity.drugAdapter.notifyDataSetChanged();
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.strIlacinizEklendi), Toast.LENGTH_LONG).show();
                // Only the success path calls the base handler; every error path returns without
                // it.
                super.onPositiveActionClicked(fragment);
                return;
            }
            // Reached only when the start date check fails.
            Toast.makeText(this.activity, "\u0130la\u00e7 ba\u015flang\u0131\u00e7 tarihi bir sonraki g\u00fcn se\u00e7ilmelidir!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
        // Cancel only closes the dialog, and the activity's view fields still point at this
        // dialog's views.
        super.onNegativeActionClicked(fragment);
    }
}
