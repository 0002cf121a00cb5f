/*
 * Collects a new prescription (doctor, diagnosis, date and a list of drugs) and turns each enabled
 * drug's reminder settings into stored dose history. onCreate binds the views and builds the drug
 * list's adapter over the drugs field. It then gives this activity to a separate listener class
 * for each button and input. The static helpers take the activity or its drug list as arguments:
 * parseDrugCount and isDrugNameValid check typed input, showAddDrugDialog opens the add-drug form,
 * and saveReminderHistory writes one history entry per dose through DatabaseHolder.secondary. The
 * schedule connector is bound in onCreate and unbound in onStop.
 */
package biz.bravirel.hazir;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import biz.bravirel.hazir.adapter.DrugListAdapter;
import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.ReminderHistoryEntry;
import biz.bravirel.hazir.model.Reminder;
import biz.bravirel.hazir.notification.ScheduleConnector;

import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.FloatingActionButton;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PrescriptionAdd extends AppCompatActivity {

    EditText doctorInput;
    EditText diagnosisInput;
    EditText drugNameInput;
    EditText totalAmountInput;
    Button dateButton;
    private Calendar today;
    Calendar startDate;
    Switch reminderSwitch;
    Switch urgentAlarmSwitch;
    Spinner dosesPerDaySpinner;
    Spinner alarmAdvanceSpinner;
    Button startDateButton;
    String[] alarmAdvanceOptions = new String[]{"30 dk", "1 saat", "1,5 saat", "2 saat"};

    private FloatingActionButton addDrugButton;
    private Button saveButton;
    private Button cancelButton;
    private ListView drugListView;
    /**
     * Raw list of Reminder objects; saveReminderHistory casts it to List<Reminder>, and onCreate
     * passes this same list object to the DrugListAdapter.
     */
    List drugs = new ArrayList<>();
    DrugListAdapter drugAdapter;
    ScheduleConnector reminderScheduler;

    Dialog.Builder dialogBuilder = null;

    /**
     * Opened in onCreate on the private preferences file named FAVOURITE_DRUGS.
     */
    SharedPreferences favouritePrefs;

    // Builds the reminder history of every drug with reminders on: one entry per dose,
    // at 9 and 18 o'clock (twice a day) or at 9, 13 and 18 o'clock (three times a day).
    static void saveReminderHistory(List drugs) {
        // Only drugs with the enabled flag get history; each drug builds its own list and stores
        // it with one addReminders call after its loop.
        for (Reminder reminder : (List<Reminder>) drugs) {
            if (reminder.getEnabled()) {
                List history = new ArrayList<>();
                Calendar alarmTime = Calendar.getInstance();
                Calendar urgentAlarmTime = Calendar.getInstance();
                // Tomorrow at the current clock time is only a fallback start: a successful parse
                // of the message with AppUtils.dateFormat replaces it, and a ParseException is
                // printed and leaves tomorrow in place.
                alarmTime.add(Calendar.DAY_OF_YEAR, 1);
                try {
                    alarmTime.setTimeInMillis(AppUtils.dateFormat.parse(reminder.getMessage()).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The first dose always falls at 09:00:00 on the start day, matching the starting
                // value of hour below.
                alarmTime.set(Calendar.HOUR_OF_DAY, 9);
                alarmTime.set(Calendar.MINUTE, 0);
                alarmTime.set(Calendar.SECOND, 0);
                urgentAlarmTime.setTime(alarmTime.getTime());
                int hour = 9;
                // getEndHour is the total dose count, so the loop makes that many entries; for
                // example, a count of 4 at two doses a day from the 10th gives the 10th at 09:00
                // and 18:00, then the 11th at 09:00 and 18:00.
                for (int index = 0; index < reminder.getEndHour().intValue(); index++) {
                    ReminderHistoryEntry item = new ReminderHistoryEntry();
                    // The taken state is read back later from the ALINDI column. It starts at 0, and the
                    // detail dialog later sets it to 3 or 2.
                    item.setTakenState(Integer.valueOf(0));
                    item.setDrugId(reminder.getReminderId());
                    if (reminder.getVibrate()) {
                        // Recomputed from the current dose before alarmTime moves on, so the
                        // urgent time is this dose plus getPriority minutes, e.g. 09:00 plus 30
                        // gives 09:30.
                        urgentAlarmTime.setTime(alarmTime.getTime());
                        urgentAlarmTime.add(Calendar.MINUTE, reminder.getPriority());
                        item.setUrgentAlarmTime(AppUtils.dateTimeFormat.format(urgentAlarmTime.getTime()));
                    }
                    // hour names the slot just written so the next slot can be picked; for a
                    // repeat count other than 2 or 3 the entry is still added, but it gets no
                    // reminder time and alarmTime never moves.
                    if (reminder.getRepeatCount().equals(2)) {
                        item.setReminderTime(AppUtils.dateTimeFormat.format(alarmTime.getTime()));
                        if (hour == 9) {
                            hour = 18;
                        } else if (hour == 18) {
                            // Rolling from the last slot back to 9 is the only step that advances
                            // the day.
                            alarmTime.add(Calendar.DAY_OF_YEAR, 1);
                            hour = 9;
                        }
                        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
                    } else if (reminder.getRepeatCount().equals(3)) {
                        item.setReminderTime(AppUtils.dateTimeFormat.format(alarmTime.getTime()));
                        if (hour == 9) {
                            hour = 13;
                        } else if (hour == 13) {
                            hour = 18;
                        } else if (hour == 18) {
                            alarmTime.add(Calendar.DAY_OF_YEAR, 1);
                            hour = 9;
                        }
                        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
                    }
                    history.add(item);
                }
                DatabaseHolder.secondary.addReminders(history);
            }
        }
    }

    /**
     * Rejects empty names and names of 70 characters or more: a 69-character name passes and a
     * 70-character one fails. A null name throws.
     */
    static boolean isDrugNameValid(String name) {
        return !name.isEmpty() && name.length() < 70;
    }

    /**
     * AddDrugDialogBuilder binds the fields of the ilac_new layout and validates the drug when the
     * user saves.
     */
    static void showAddDrugDialog(PrescriptionAdd activity) {
        Dialog.Builder builder = new AddDrugDialogBuilder(activity);
        builder.title(activity.getResources().getString(R.string.strIlacEkle)).positiveAction("KAYDET").negativeAction("VAZGE\u00c7").contentView(R.layout.ilac_new);
        com.rey.material.app.DialogFragment.newInstance(builder).show(activity.getSupportFragmentManager(), null);
    }

    static void updateStartDateText(PrescriptionAdd activity) {
        // Uses the same AppUtils.dateFormat that saveReminderHistory parses reminder messages
        // with.
        activity.startDateButton.setText(AppUtils.dateFormat.format(activity.startDate.getTime()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recete_new);

        favouritePrefs  = getSharedPreferences("FAVOURITE_DRUGS", MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.recete_toolbar);

        diagnosisInput = (EditText) findViewById(R.id.edtTeshis);
        doctorInput = (EditText) findViewById(R.id.edtDoktor);
        dateButton = (Button) findViewById(R.id.btnReceteTarih);
        addDrugButton = (FloatingActionButton) findViewById(R.id.btnIlacAdd);
        saveButton = (Button) findViewById(R.id.btnReceteKaydet);
        cancelButton = (Button) findViewById(R.id.btnReceteIptal);
        drugListView = (ListView) findViewById(R.id.lvIlacListesi);

        reminderScheduler = new ScheduleConnector(this);
        // Bound here once per creation and released in onStop.
        reminderScheduler.bind();

        // window background
        com.rey.material.util.ViewUtil.setBackground(getWindow().getDecorView(), new com.rey.material.drawable.ThemeDrawable(R.array.bg_window));

        // toolbar background
        com.rey.material.util.ViewUtil.setBackground(toolbar, new com.rey.material.drawable.ThemeDrawable(R.array.bg_toolbar));



        drugAdapter = new DrugListAdapter(this, drugs);
        drugListView.setAdapter(drugAdapter);
        today = Calendar.getInstance();
        // The start date defaults to tomorrow, while the prescription date button shows today.
        startDate = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_YEAR, 1);

        dateButton.setOnClickListener(new OpenDatePickerListener(this));
        dateButton.setText(AppUtils.dateFormat.format(today.getTime()));

        addDrugButton.setVisibility(View.VISIBLE);
        addDrugButton.setOnClickListener(new PrescriptionAddClickListener(this));

        diagnosisInput.setOnKeyListener(new DiagnosisKeyListener(this));
        diagnosisInput.setOnFocusChangeListener(new DiagnosisFocusListener(this));

        doctorInput.setOnKeyListener(new DoctorKeyListener(this));
        doctorInput.setOnFocusChangeListener(new DoctorFocusListener(this));

        cancelButton.setOnClickListener(new CloseClickListener(this));

        saveButton.setOnClickListener(new SavePrescriptionClickListener(this));
    }

    /**
     * Returns the parsed count, or -1 when the input is empty, not all digits, smaller than
     * dosesPerDay or above 100. With dosesPerDay 3, "10" gives 10, while "2" and "101" give -1; a
     * null input throws before the try.
     */
    static Integer parseDrugCount(String input, Integer dosesPerDay) {
        Integer rValue = -1;
        if (!input.isEmpty() && input.matches("^\\d+$")) {
            try {
                // A digit string too large for an int throws NumberFormatException here, and the
                // catch leaves rValue at -1.
                rValue = Integer.parseInt(input);
                if(dosesPerDay > rValue || rValue >= 101){
                    rValue=-1;
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return rValue;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Activity start and stop are reported to ObsalioEvent in each of the document's
        // activities.
        com.obsalio.mobile.ObsalioEvent.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        com.obsalio.mobile.ObsalioEvent.onActivityStop(this);
        // Guarded because the connector is only created in onCreate.
        if (reminderScheduler != null) {
            reminderScheduler.unbind();
        }
        super.onStop();
    }
}
