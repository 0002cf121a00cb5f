/*
 * Save handler of the add prescription screen. After validation it writes in a fixed order. First
 * comes the prescription row, then one drug row per reminder, whose returned id becomes the
 * reminder's id. Next is the dose history through saveReminderHistory, and last an alarm for each
 * enabled drug from its first pending history entry.
 */
package biz.bravirel.hazir;

import android.view.View;
import android.widget.Toast;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.ReminderHistoryEntry;
import biz.bravirel.hazir.model.Reminder;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

/**
 * Checks the new prescription, stores it with its drugs and their dose history, schedules the
 * first reminder of each drug and closes the screen.
 */
final class SavePrescriptionClickListener implements View.OnClickListener {
    final PrescriptionAdd activity;

    SavePrescriptionClickListener(PrescriptionAdd prescriptionAdd) {
        this.activity = prescriptionAdd;
    }

    @Override
    public final void onClick(View view) {
        // The texts are trimmed first, so input of only spaces counts as empty.
        String diagnosis = activity.diagnosisInput.getText().toString().trim();
        String doctor = activity.doctorInput.getText().toString().trim();
        // One error at a time, in the order of the fields on the screen.
        if (diagnosis.isEmpty()) {
            activity.diagnosisInput.setError("Te\u015fhis bo\u015f b\u0131rak\u0131lamaz!");
            return;
        }
        if (doctor.isEmpty()) {
            activity.doctorInput.setError("Doktor ad\u0131 bo\u015f b\u0131rak\u0131lamaz!");
            return;
        }
        if (activity.drugs.isEmpty()) {
            Toast.makeText(activity, "Re\u00e7eteye en az bir ila\u00e7 eklemelisiniz!", Toast.LENGTH_LONG).show();
            return;
        }

        // Stored first because every drug row needs its id; the date is the date button's
        // displayed text.
        long prescriptionId = DatabaseHolder.secondary.addPrescription(diagnosis, doctor,
                activity.dateButton.getText().toString());
        for (Reminder reminder : (List<Reminder>) activity.drugs) {
            long drugId = DatabaseHolder.secondary.addPrescriptionDrug(reminder, prescriptionId);
            // saveReminderHistory stores this id as the history rows' ILAC_ID.
            reminder.setReminderId(Integer.valueOf((int) drugId));
        }
        PrescriptionAdd.saveReminderHistory(activity.drugs);

        // The first pending dose of each drug gets its alarm; NotifyService chains the rest.
        for (Reminder reminder : (List<Reminder>) activity.drugs) {
            // Drugs with the reminder switched off get no alarm.
            if (!reminder.getEnabled()) {
                continue;
            }
            List<ReminderHistoryEntry> pending = DatabaseHolder.secondary.getPendingReminders(reminder.getReminderId().intValue());
            // With no pending entry, or one without a time, there is nothing to schedule for this
            // drug.
            if (pending.isEmpty() || pending.get(0).getReminderTime() == null) {
                continue;
            }
            try {
                Calendar first = Calendar.getInstance();
                // The stored time must match AppUtils.dateTimeFormat; if it fails to parse, only
                // this drug misses its alarm and the save still completes.
                first.setTime(AppUtils.dateTimeFormat.parse(pending.get(0).getReminderTime()));
                activity.reminderScheduler.scheduleAlarm(first, reminder.getReminderId());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Toast.makeText(activity, "Re\u00e7eteniz kaydedildi!", Toast.LENGTH_SHORT).show();
        // All writes above ran on the main thread within this click, so the screen closes only
        // after they are done.
        activity.finish();
    }
}
