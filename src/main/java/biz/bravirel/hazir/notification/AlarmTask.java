/*
 * Schedules one alarm that starts NotifyService, passing a medicine id and an emergency flag as
 * extras, at the calendar time given to the constructor. The work happens synchronously when run()
 * is called, so the calendar is read before the caller can change it.
 */
package biz.bravirel.hazir.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

final class AlarmTask implements Runnable {

    private final Context context;
    private final AlarmManager alarmManager;
    private final Calendar time;
    private Integer ilacId;
    private Boolean acilMi;

    public AlarmTask(Context context, Calendar time, Integer ilacId, Boolean acilMi) {
        this.context = context;
        // We obtain AlarmManager system service ...
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Set the alarm date/time
        this.time = time;

        this.ilacId = ilacId;
        this.acilMi = acilMi;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra("INTENT_ILAC_ID", ilacId);
        intent.putExtra("INTENT_ACIL_MI", acilMi);
        PendingIntent pendingIntent = null;

        try {
            // Emergency alarms get a request code 1000 above the medicine id (medicine 7: 999 + 7
            // + 1 = 1007), so they do not replace the regular alarm with code 7.
            int icerik = acilMi ? 999 + ilacId + 1 : ilacId;
            // We create a pending intent that starts NotifyService
            pendingIntent = PendingIntent.getService(context, icerik, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // We schedule the task
            alarmManager.set(AlarmManager.RTC, time.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
