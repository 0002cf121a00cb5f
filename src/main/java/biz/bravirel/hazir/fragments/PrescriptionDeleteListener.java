/*
 * Deletes one prescription after the user confirms from its popup menu. A menu click shows a
 * confirmation dialog. deletePrescription then removes the reminder history of each enabled
 * medicine, the prescription's medicine rows and the prescription row, and finally cancels the
 * alarms those medicines had set with NotifyService. The prescription id is fixed when the
 * listener is built, at long-press time.
 */
package biz.bravirel.hazir.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.widget.PopupMenu;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.database.PrescriptionDatabase;
import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.Reminder;
import biz.bravirel.hazir.notification.NotifyService;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the popup menu of one prescription. prescriptionId is the id of the long-pressed item.
 */
final class PrescriptionDeleteListener implements PopupMenu.OnMenuItemClickListener {

    final PrescriptionsFragment prescriptionsFragment;
    /**
     * Boxed id that is concatenated straight into the SQL where clauses below.
     */
    Integer prescriptionId;

    public PrescriptionDeleteListener(PrescriptionsFragment prescriptionsFragment, Integer prescriptionId) {
        this.prescriptionsFragment = prescriptionsFragment;
        this.prescriptionId = prescriptionId;
    }

    // Deletes the prescription with its medicines and reminder history, then cancels their alarms.
    void deletePrescription() {
        // Alarm request codes are gathered before any row is deleted, because the medicine list is
        // read from rows that are about to go.
        List<Integer> alarmIds = new ArrayList<>();
        for (Reminder reminder : (List<Reminder>) DatabaseHolder.secondary.getPrescription(prescriptionId.intValue())
                .getDrugs()) {
            if (reminder.getEnabled()) {
                alarmIds.add(reminder.getReminderId());
                if (reminder.getVibrate()) {
                    // Emergency alarms are registered with the medicine id shifted by 1000
                    alarmIds.add(Integer.valueOf(reminder.getReminderId().intValue() + 1000));
                }
                PrescriptionDatabase helper = DatabaseHolder.secondary;
                Integer medicineId = reminder.getReminderId();
                SQLiteDatabase db = helper.getWritableDatabase();
                // This delete sits inside the enabled check, so only enabled medicines have their
                // history rows removed.
                db.delete("HATIRLATMA_GECMISI", "ILAC_ID=" + medicineId, null);
                db.close();
            }
        }
        PrescriptionDatabase medicinesHelper = DatabaseHolder.secondary;
        Integer medicinesPrescriptionId = prescriptionId;
        SQLiteDatabase medicinesDb = medicinesHelper.getWritableDatabase();
        // Child medicine rows are deleted before the parent prescription row.
        medicinesDb.delete("RECETE_ILACLAR", "recete_id=" + medicinesPrescriptionId, null);
        medicinesDb.close();
        PrescriptionDatabase prescriptionsHelper = DatabaseHolder.secondary;
        Integer deletedPrescriptionId = prescriptionId;
        SQLiteDatabase prescriptionsDb = prescriptionsHelper.getWritableDatabase();
        prescriptionsDb.delete("RECETELER", "id=" + deletedPrescriptionId, null);
        prescriptionsDb.close();
        // The intent carries no extras. Extras are not part of PendingIntent matching, so the same
        // component and request code are enough to find each alarm AlarmTask set. For example,
        // medicine 7 with vibrate on yields codes 7 and 1007.
        Intent intent = new Intent(prescriptionsFragment.getActivity(), NotifyService.class);
        AlarmManager alarmManager = (AlarmManager) prescriptionsFragment.getActivity().getSystemService(Context.ALARM_SERVICE);
        for (Integer alarmId : alarmIds) {
            // Each cancel is wrapped on its own, so one failure does not stop the remaining alarms
            // from being cancelled.
            try {
                alarmManager.cancel(PendingIntent.getService(prescriptionsFragment.getActivity(), alarmId.intValue(), intent, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        // Only the delete item is handled. Any other item returns false and is left to other
        // handlers.
        switch (item.getItemId()) {
            case R.id.menuReceteSil:
                // The builder is given this listener, which holds the prescription id chosen at
                // long-press time.
                SimpleDialog.Builder deleteDialog = new PrescriptionDeleteDialogBuilder(this);
                deleteDialog.message("Reçeteniz tüm ilaçlar ve hatırlatmalar ile silinsin mi?")
                        .positiveAction("SİL").negativeAction("VAZGEÇ");
                // The dialog is shown through the host activity's support fragment manager with no
                // tag.
                DialogFragment.newInstance(deleteDialog).show(prescriptionsFragment.getActivity().getSupportFragmentManager(), null);
                result = true;
                break;
        }
        return result;
    }

}
