/*
 * Handles each alarm set by AlarmTask and then stops itself. A regular alarm looks up the medicine
 * and its pending reminder entries and marks the first entry as taken. It also sets an emergency
 * alarm for vibrate medicines and the next regular alarm from the second entry, then posts a
 * notification that opens the medicine detail screen. An emergency alarm instead opens the call
 * screen when an emergency phone is stored. Both kinds arrive at this same component and differ
 * only by extras and request code.
 */
package biz.bravirel.hazir.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import biz.bravirel.hazir.AppUtils;
import biz.bravirel.hazir.R;
import biz.bravirel.hazir.ReceteIlacDetay;
import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.ReminderHistoryEntry;
import biz.bravirel.hazir.model.Reminder;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class NotifyService extends Service {

    private final IBinder binder = new NotifyBinder(this);
    private NotificationManager notificationManager;
    /**
     * Overwritten by each start intent, so these fields hold the latest call's values.
     */
    private Integer ilacId;
    private Boolean acilMi;

    private void scheduleAlarm(Calendar calendar, Integer ilacId, Boolean acilMi) {
        AlarmTask alarmTask = new AlarmTask(NotifyService.this.getApplicationContext(), calendar, ilacId, acilMi);
        alarmTask.run();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        this.notificationManager = (NotificationManager) NotifyService.this.getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing medicine extra reads as 0, and the regular branch then posts nothing.
        ilacId = intent.getIntExtra("INTENT_ILAC_ID", 0);
        acilMi = intent.getBooleanExtra("INTENT_ACIL_MI", false);

        if (!acilMi) {
            if (ilacId != 0) {
                if (DatabaseHolder.secondary == null) {
                    // When started by an alarm, the service can run in a fresh process where the
                    // database holder has not been set up yet.
                    DatabaseHolder.ensureSecondary(NotifyService.this);
                }
                Calendar calendar = Calendar.getInstance();
                String bildirimMetni;
                Reminder reminder = DatabaseHolder.secondary.getPrescriptionItem(ilacId);
                List<ReminderHistoryEntry> hatirlaticiZamanli = DatabaseHolder.secondary.getPendingReminders(ilacId);
                
                if (hatirlaticiZamanli.size() > 0) {
                	ReminderHistoryEntry item = hatirlaticiZamanli.get(0);                	
                	
                	// For vibrate reminders, an emergency alarm is set at the time stored in the
                	// item's urgent alarm time. Its request code is offset by 1000, so it does not
                	// replace the regular alarm. A missing drug row sets none.
                	if (reminder != null && Boolean.TRUE.equals(reminder.getVibrate())) {
                        try {
                            calendar.setTime(AppUtils.dateTimeFormat.parse(item.getUrgentAlarmTime()));
                            scheduleAlarm(calendar, ilacId, true);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The first pending entry is marked with taken state 1 whether or not an
                    // emergency alarm was set.
                    item.setTakenState(1);
                    DatabaseHolder.secondary.saveReminderState(item);
                }
                
                // If the drug row is missing, the text uses the fixed title "Test".
                bildirimMetni = (reminder != null ? reminder.getTitle() : "Test") + " isimli ilaç alma zamanı!";
                
                // The second pending reminder's reminder time holds the next regular time. It reuses the
                // medicine's request code, so at most one regular alarm per medicine is pending.
                if (hatirlaticiZamanli.size() > 1) {
                    try {
                    	ReminderHistoryEntry item = hatirlaticiZamanli.get(1);                    	
                        // The same calendar is reused. AlarmTask reads it immediately, so the
                        // emergency time set above is already scheduled before this overwrite.
                        calendar.setTime(AppUtils.dateTimeFormat.parse(item.getReminderTime()));
                        scheduleAlarm(calendar, ilacId, false);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                
                PendingIntent contentIntent = null;
                
                if (reminder != null) {
                    Intent notificationIntent = new Intent(NotifyService.this, ReceteIlacDetay.class);
                    Bundle b = new Bundle();
                    b.putInt("ilacId", ilacId);
                    b.putBoolean("fromService", true);
        			notificationIntent.putExtras(b);
                    // Request code 0 with FLAG_UPDATE_CURRENT shares one PendingIntent across all
                    // medicines, so its extras are replaced by the latest medicine id.
                    contentIntent = PendingIntent.getActivity(NotifyService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    Intent notificationIntent = new Intent(NotifyService.this, SecondActivity.class);
                    // Falls back to a plain screen when the medicine row is missing.
                    contentIntent = PendingIntent.getActivity(NotifyService.this, 0, notificationIntent, 0);
                }

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                Notification notification = new Notification.Builder(NotifyService.this)
                        .setContentTitle("Cepilaç Hatırlatma!")
                        .setContentText(bildirimMetni)
                        .setSmallIcon(R.drawable.new_logo)
                        .setContentIntent(contentIntent)
                        .setSound(alarmSound)
                        .build();

                // The notification disappears once tapped.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                final Integer ID_NOTIFICATION = 123;
                // A fixed id means each new reminder replaces the notification still shown rather
                // than adding another.
                this.notificationManager.notify(ID_NOTIFICATION, notification);
            }

            NotifyService.this.stopSelf();
        } else {

            SharedPreferences preferences = getSharedPreferences("FAVOURITE_DRUGS", MODE_PRIVATE);

            if (preferences != null) {
                String acilDurumTelefon = preferences.getString("ACIL_DURUM_TELEFON", null);
                if (acilDurumTelefon != null) {
                    try {
                        Intent activity = new Intent(NotifyService.this, MedicineCallActivity.class);
                        Bundle b = new Bundle();
                        b.putString("acilKisi", preferences.getString("ACIL_DURUM_KISI", null));
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                        // context.
                        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.addFlags(Intent.FLAG_FROM_BACKGROUND);
                        activity.putExtras(b);
                        startActivity(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("CEPILAC", e.getMessage());
                    }
                }
            }

            NotifyService.this.stopSelf();
        }

        // Not sticky: a killed service is not restarted with an empty intent, and the next alarm
        // starts it again.
        return START_NOT_STICKY;
    }

}
