/*
 * Shows one drug's settings and its dose history. onCreate loads the Reminder for the "ilacId"
 * extra and shows its name, doses per day, total count and message text. It then reads that drug's
 * rows from the HATIRLATMA_GECMISI table with a direct SQLite query into ReminderHistoryEntry
 * objects for a ReminderHistoryAdapter. The "fromService" extra decides whether onDestroy closes
 * the shared secondary database.
 */
package biz.bravirel.hazir;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.database.PrescriptionDatabase;
import biz.bravirel.hazir.model.ReminderHistoryEntry;
import biz.bravirel.hazir.model.Reminder;

import java.util.ArrayList;
import java.util.List;

/*
 * ilaç detay
 * */
public class ReceteIlacDetay extends AppCompatActivity {

    /**
     * Stays null when no drug is found for the id.
     */
    biz.bravirel.hazir.adapter.ReminderHistoryAdapter reminderAdapter = null;
    /**
     * False unless the launching intent sets it, since Bundle.getBoolean returns false for a
     * missing key.
     */
    private Boolean fromService = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.recete_ilac_detay);


        TextView txtIlacAdi = (TextView) findViewById(R.id.txtIlacDetayIlacAdi);
        TextView txtGundeKacKez = (TextView) findViewById(R.id.txtIlacDetayGundeKacKez);
        TextView txtToplamAdet = (TextView) findViewById(R.id.txtIlacDetayToplamAdet);
        TextView txtBaslangicTarihi = (TextView) findViewById(R.id.txtIlacDetayBaslangicTarihi);
        ListView lvIlacListesi = (ListView) findViewById(R.id.lvIlacDetayListesi);

        Bundle extras= getIntent().getExtras();
        Integer ilacID = extras.getInt("ilacId");
        fromService = extras.getBoolean("fromService");

        Reminder reminder = DatabaseHolder.secondary.getPrescriptionItem(ilacID);
        // When no drug is found, the labels and list stay empty, but the item click listener below
        // is still attached.
        if (reminder != null) {
            txtIlacAdi.setText(reminder.getTitle());
            txtGundeKacKez.setText(reminder.getRepeatCount().toString());
            // getEndHour holds the total dose count, the same value saveReminderHistory loops over
            // when it creates history entries.
            txtToplamAdet.setText(reminder.getEndHour().toString());
            txtBaslangicTarihi.setText(reminder.getMessage());

            PrescriptionDatabase db = DatabaseHolder.secondary;
            int drugId = reminder.getReminderId();
            SQLiteDatabase sd = db.getReadableDatabase();
            // Distinct query on the drug's own reminder id; the id is an int, so the WHERE text
            // holds only digits. The projection order fixes the column indices 0 to 4 read below.
            Cursor cursor = sd.query(true, "HATIRLATMA_GECMISI",
                    new String[] {"ID", "HATIRLATMA_TIME",
                            "ACIL_UYARI_TIME", "ALINDI", "ILAC_ID"},
                    "ILAC_ID" + "=" + drugId, null, null, null, null, null);

            List reminders = new ArrayList<>();
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    ReminderHistoryEntry reminderHistory = new ReminderHistoryEntry();
                    reminderHistory.setId(cursor.getInt(0));
                    reminderHistory.setReminderTime(cursor.getString(1));
                    reminderHistory.setUrgentAlarmTime(cursor.getString(2));
                    // ALINDI is read into the taken state: 0 when created, and 3 or 2 once the user marks
                    // the dose.
                    reminderHistory.setTakenState(cursor.getInt(3));
                    reminderHistory.setDrugId(cursor.getInt(4));

                    reminders.add(reminderHistory);
                }
                // The cursor is closed before the database it came from.
                cursor.close();
            }
            sd.close();

            reminderAdapter = new biz.bravirel.hazir.adapter.ReminderHistoryAdapter(this, reminders);
            lvIlacListesi.setAdapter(reminderAdapter);
        }

        lvIlacListesi.setOnItemClickListener(new ReceteIlacDetayItemClickListener(this));

    }

    @Override
    protected void onDestroy() {
        // Only a screen opened with fromService set closes the shared database on exit.
        if(fromService && DatabaseHolder.secondary != null) {
            DatabaseHolder.secondary.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Reports the start to ObsalioEvent before the framework's own onStart runs.
        com.obsalio.mobile.ObsalioEvent.onActivityStart(this);
        super.onStart();

    }

    @Override
    protected void onStop() {
        com.obsalio.mobile.ObsalioEvent.onActivityStop(this);
        super.onStop();
    }
}
