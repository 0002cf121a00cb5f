/*
 * Stores prescriptions, their drug rows, reminder history, advertisement rows and per-ID search
 * counters in one SQLite file, and rebuilds model objects from those rows. addPrescription returns
 * a row ID. That ID becomes the recete_id of each drug row that addPrescriptionDrug writes, and
 * getPrescription and getAllPrescriptions use it to join the drugs back. Reminder history rows are
 * keyed by ILAC_ID and are returned by getPendingReminders while ALINDI is 0, until
 * saveReminderState changes it. Each query and write method opens its own handle and closes it
 * before returning, so callers need no open or close order.
 */
package biz.bravirel.hazir.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import biz.bravirel.hazir.model.Advertisement;
import biz.bravirel.hazir.model.ReminderHistoryEntry;
import biz.bravirel.hazir.model.DosageEntry;
import biz.bravirel.hazir.model.Prescription;
import biz.bravirel.hazir.model.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework calls onCreate for a new file and onUpgrade when the stored version is below
 * VERSION, the first time a readable or writable database is requested.
 */
public final class PrescriptionDatabase
        extends SQLiteOpenHelper {

    /**
     * Passed to the helper as the schema version; raising it makes the framework call onUpgrade
     * with the stored version as oldVersion, so each new step needs its own branch there.
     */
    private static final int VERSION = 3;
    
    private static final String TABLE_PRESCRIPTION_DRUG = "RECETE_ILACLAR";
    
    /**
     * SQLite column names are case-insensitive, so this lowercase spelling matches the RECETE_ID
     * column as created.
     */
    private static final String PRESCRIPTION_ID = "recete_id";
    
    private static final String TABLE_PRESCRIPTION = "RECETELER";
    
    /**
     * The name is the database file name; the null factory gives the default cursor type.
     */
    public PrescriptionDatabase(Context context, String name) {
        super(context, name, null, VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase database) {
        // IF NOT EXISTS makes rerunning these statements harmless. The drug table here already has
        // the three columns that onUpgrade adds to version-1 files, so a fresh install and an
        // upgraded file end with the same drug columns.
        String removable = "CREATE TABLE IF NOT EXISTS RECETELER (ID INTEGER PRIMARY KEY AUTOINCREMENT, TESHIS TEXT, TARIH TEXT, DOKTOR TEXT )";
        database.execSQL(removable);
        removable = "CREATE TABLE IF NOT EXISTS RECETE_ILACLAR (ID INTEGER PRIMARY KEY AUTOINCREMENT, AD TEXT, TEKRAR INTEGER, ADET INTEGER, TABLET_SAYISI INTEGER, BITIS_TARIH DATE, RECETE_ID INTEGER, HATIRLATMA_MI INTEGER, ACIL_UYARI_MI INTEGER, ACIL_UYARI_SURE INTEGER)";
        database.execSQL(removable);
        removable = "CREATE TABLE IF NOT EXISTS HATIRLATMA_GECMISI (ID INTEGER PRIMARY KEY AUTOINCREMENT, HATIRLATMA_TIME TEXT, ACIL_UYARI_TIME TEXT, ALINDI INTEGER, ILAC_ID INTEGER)";
        database.execSQL(removable);
        removable = "CREATE TABLE IF NOT EXISTS REKLAMLAR (ID INTEGER PRIMARY KEY AUTOINCREMENT, YAZI_ICERIK TEXT, RESIM_PATH TEXT, SAYFA_NO INTEGER, SON_GUNCELLEME_NO INTEGER, FIRMA_ID INTEGER, REKLAM_TIPI INTEGER, ILAC_IDLER TEXT, GIRIS_TARIH DATE, BITIS_TARIH DATE)";
        database.execSQL(removable);
        removable = "CREATE TABLE IF NOT EXISTS BEN_KIMIM (ID INTEGER PRIMARY KEY AUTOINCREMENT, ARAMA_ID INTEGER, ARAMA_SAYISI INTEGER, ARAMA_TIPI INTEGER, EKLENME_TARIHI DATE)";
        database.execSQL(removable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion,
                          int newVersion) {
        // Both branches test oldVersion with ==, so at most one runs per upgrade. That is why the
        // version-1 branch repeats the REKLAMLAR and BEN_KIMIM statements of the version-2 branch.
        // For example, 1→3 adds three columns and three tables, while 2→3 only creates REKLAMLAR
        // and BEN_KIMIM.
        if (oldVersion == 1 && oldVersion < newVersion) {
            // ALTER TABLE ADD leaves the existing drug rows with NULL in each new column.
            db.execSQL("ALTER TABLE RECETE_ILACLAR ADD HATIRLATMA_MI INTEGER");
            db.execSQL("ALTER TABLE RECETE_ILACLAR ADD ACIL_UYARI_MI INTEGER");
            db.execSQL("ALTER TABLE RECETE_ILACLAR ADD ACIL_UYARI_SURE INTEGER");

            db.execSQL("CREATE TABLE IF NOT EXISTS HATIRLATMA_GECMISI (ID INTEGER PRIMARY KEY AUTOINCREMENT, HATIRLATMA_TIME TEXT, ACIL_UYARI_TIME TEXT, ALINDI INTEGER, ILAC_ID INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS REKLAMLAR (ID INTEGER PRIMARY KEY AUTOINCREMENT, YAZI_ICERIK TEXT, RESIM_PATH TEXT, SAYFA_NO INTEGER, SON_GUNCELLEME_NO INTEGER, FIRMA_ID INTEGER, REKLAM_TIPI INTEGER, ILAC_IDLER TEXT, GIRIS_TARIH DATE, BITIS_TARIH DATE)");
            db.execSQL("CREATE TABLE IF NOT EXISTS BEN_KIMIM (ID INTEGER PRIMARY KEY AUTOINCREMENT, ARAMA_ID INTEGER, ARAMA_SAYISI INTEGER, ARAMA_TIPI INTEGER, EKLENME_TARIHI DATE)"); 
        }
        if (oldVersion == 2 && oldVersion < newVersion) {
            db.execSQL("CREATE TABLE IF NOT EXISTS REKLAMLAR (ID INTEGER PRIMARY KEY AUTOINCREMENT, YAZI_ICERIK TEXT, RESIM_PATH TEXT, SAYFA_NO INTEGER, SON_GUNCELLEME_NO INTEGER, FIRMA_ID INTEGER, REKLAM_TIPI INTEGER, ILAC_IDLER TEXT, GIRIS_TARIH DATE, BITIS_TARIH DATE)");
            db.execSQL("CREATE TABLE IF NOT EXISTS BEN_KIMIM (ID INTEGER PRIMARY KEY AUTOINCREMENT, ARAMA_ID INTEGER, ARAMA_SAYISI INTEGER, ARAMA_TIPI INTEGER, EKLENME_TARIHI DATE)");
        }
    }
    
    public Prescription getPrescription(int id) {
        
        SQLiteDatabase database = getReadableDatabase();
        Prescription prescription = null;
        
        // ID is the primary key, so at most one row matches. The column order fixes the indices 0
        // to 3 that the setters read below.
        Cursor cursor = database.query(true, TABLE_PRESCRIPTION, new String[]{"id",
                                                                "teshis",
                                                                "doktor",
                                                                "tarih"}, "id=" + id, null, null, null, null, null);
        if (cursor != null) {
                        
            // Only the first row is read. An unknown ID leaves prescription null, and null is what
            // the caller gets back.
            if (cursor.moveToNext()) {

                prescription = new Prescription();
                prescription.setId((cursor.getInt(0)));
                prescription.setDiagnosis((cursor.getString(1)));
                prescription.setDoctor((cursor.getString(2)));
                prescription.setDate((cursor.getString(3)));
            
                // Column order here fixes the indices the Reminder constructor reads: 0 id, 1 ad,
                // 2 tekrar, 3 adet, 4 tablet_sayisi, 5 bitis_tarih, 6 recete_id, 7 to 9 the
                // reminder and alert fields.
                Cursor childCursor = database.query(true, TABLE_PRESCRIPTION_DRUG, new String[]{"id",
                    "ad",
                    "tekrar",
                    "adet",
                    "tablet_sayisi",
                    "bitis_tarih",
                    PrescriptionDatabase.PRESCRIPTION_ID,
                    "hatirlatma_mi",
                    "acil_uyari_mi",
                    "acil_uyari_sure"}, "recete_id=" + id, null, null, null, null, null);
            
                if (childCursor != null) {
                
                    List<Reminder> items = new ArrayList<Reminder>();
                
                    while (childCursor.moveToNext()) { 
                        
                    // Index 3 (adet) is fetched but skipped. Flags 7 and 8 become true only when
                    // the stored value is exactly 1, so a stored 2 reads as false.
                    items.add(new Reminder((childCursor.getInt(0)),
                                        (childCursor.getString(1)),
                                        (childCursor.getInt(2)),
                                        (childCursor.getInt(4)),
                                        (childCursor.getString(5)),
                                        (childCursor.getInt(6)),
                                        (childCursor.getInt(7)) == 1,
                                        (childCursor.getInt(8) == 1),
                                        (childCursor.getInt(9))));
                    }
                    
                    // A prescription with no drug rows still gets an empty list here, not null.
                    prescription.setDrugs(items);
                    childCursor.close();
                }
                
            }
            
            cursor.close();
        }
        
        database.close();
        return prescription;
    }
    
    public List<Prescription> getAllPrescriptions() {
     
        SQLiteDatabase database = getReadableDatabase();
        List<Prescription> prescriptions = new ArrayList<Prescription>();
        
        Cursor cursor = database.query(true, TABLE_PRESCRIPTION, new String[]{"id",
                                                                "teshis",
                                                                "doktor",
                                                                "tarih"}, null, null, null, null, null, null);
        if (cursor != null) {
            
            // One drug query runs per prescription row, so three prescriptions cost four queries
            // in total.
            while (cursor.moveToNext()) {

                Prescription prescription = new Prescription();
                
                prescription.setId(cursor.getInt(0));
                prescription.setDiagnosis(cursor.getString(1));
                prescription.setDoctor(cursor.getString(2));
                prescription.setDate(cursor.getString(3));
            
                // Only the drug rows of this prescription are attached to it.
                Cursor childCursor = database.query(true, TABLE_PRESCRIPTION_DRUG, new String[]{"id",
                    "ad",
                    "tekrar",
                    "adet",
                    "tablet_sayisi",
                    "bitis_tarih",
                    PrescriptionDatabase.PRESCRIPTION_ID,
                    "hatirlatma_mi",
                    "acil_uyari_mi",
                    "acil_uyari_sure"}, "recete_id=?", new String[]{String.valueOf(cursor.getInt(0))}, null, null, null, null);
            
                if (childCursor != null) {
                
                List<Reminder> items = new ArrayList<Reminder>();
                
                    while (childCursor.moveToNext()) {
                        
                    items.add(new Reminder((childCursor.getInt(0)),
                                        (childCursor.getString(1)),
                                        (childCursor.getInt(2)),
                                        (childCursor.getInt(4)),
                                        (childCursor.getString(5)),
                                        (childCursor.getInt(6)),
                                        (childCursor.getInt(7)) == 1,
                                        (childCursor.getInt(8) == 1),
                                        (childCursor.getInt(9))));
                    }
                    prescription.setDrugs(items);
                    childCursor.close();
                }
                
            // No ORDER BY is given, so the list follows whatever order SQLite returns the rows in.
            prescriptions.add(prescription);
            }
            
            cursor.close();
        }
        
        database.close();
        return prescriptions;   
    }
    
     /**
      * Counts searches of one ARAMA_TIPI per ARAMA_ID and returns the highest counts first.
      * Example: with type 2 rows (ID 5, count 3), (5, 7) and (9, 4), the groups give 5→7 and 9→4;
      * with limit 1 only (5, 7) comes back.
      */
     public List<DosageEntry> getTopSearches(Integer row, Integer limit) {

        SQLiteDatabase database = getReadableDatabase();
        List<DosageEntry> searches = new ArrayList<DosageEntry>();

        String WHERE = " ARAMA_TIPI=" + row;
        String ORDERBY = " SAYI DESC ";
        String GROUPBY = " ARAMA_ID ";
        // limit must not be null, because toString is called on it. saveSearch keeps one row per
        // ID and type pair, so MAX normally just returns that row's count.
        Cursor cursor = database.query(true, "BEN_KIMIM", new String[]{"ARAMA_ID",
                                                                "MAX(ARAMA_SAYISI) AS SAYI"}, WHERE, null, GROUPBY, null, ORDERBY, limit.toString());
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                
                // Each entry carries the search ID, its maximum count and the requested type taken
                // from row.
                searches.add(new DosageEntry(cursor.getInt(0),
                                        cursor.getInt(1),
                                        row));
                            
            }
            
            cursor.close();
        }
        
        database.close();
        return searches;
     } 
   
    public List<DosageEntry> getSearchesByDate(String date) {
        
        SQLiteDatabase database = getReadableDatabase();
        List<DosageEntry> searches = new ArrayList<DosageEntry>();        
        
        // The date is matched by exact text equality, so it must be formatted as saveSearch stored
        // it. String.valueOf turns a null date into the text "null", which matches only rows
        // holding that text.
        String WHERE = " EKLENME_TARIHI=?";
        Cursor cursor = database.query(true, "BEN_KIMIM", new String[]{"ARAMA_ID",
                                                                "ARAMA_SAYISI",
                                                                "ARAMA_TIPI",
                                                                "EKLENME_TARIHI"}, WHERE, new String[]{String.valueOf(date)}, null, null, null, null);
    
        if (cursor != null) {
            
            while (cursor.moveToNext()) {
                
                searches.add(new DosageEntry((cursor.getInt(0)),
                                        (cursor.getInt(1)),
                                        (cursor.getInt(2)),
                                        (cursor.getString(3))));
                
            }
            
            cursor.close();
        }
        
        database.close();
        
        return searches;
    }
    
    /**
     * ARAMA_ID comes from getHour and ARAMA_TIPI from getDayOfWeek. The alarm ID and minute fields
     * of the entry carry the row ID and the current count between the lookup and the write.
     */
    public void saveSearch(DosageEntry search) {
        
        SQLiteDatabase database = getWritableDatabase();

        String SELECTION = " ARAMA_ID= " + search.getHour() + " AND ARAMA_TIPI=" + search.getDayOfWeek();
        Cursor cursor = database.query(true, "BEN_KIMIM", new String[]{"ID",
                                                                "ARAMA_SAYISI"}, SELECTION, null, null, null, null, null);
        if (cursor != null) {
            // Only the first matching row is used. Its ID and count are written into the caller's
            // entry, which therefore changes after the call.
            if (cursor.moveToNext()) {
                search.setAlarmId(cursor.getInt(0));
                search.setMinute(cursor.getInt(1));
            }
            cursor.close();
        }
        
        // An existing row gets its count incremented, otherwise a new row is inserted
        if (search.getAlarmId() != null) {         
            ContentValues values = new ContentValues();
            // For example, a stored count of 4 becomes 5, and the row's date moves to the entry's
            // creation date.
            values.put("ARAMA_SAYISI", (search.getMinute() + 1));
            values.put("EKLENME_TARIHI", search.getCreatedAt());
            database.update("BEN_KIMIM", values, "ID=" + search.getAlarmId(), null);
        } else {
            // This branch runs only when the lookup found nothing and the caller left the alarm ID
            // null. A preset alarm ID sends the call to the update branch instead.
            ContentValues values = new ContentValues();
            values.put("ARAMA_ID", (search.getHour()));
            values.put("ARAMA_SAYISI", (1));
            values.put("ARAMA_TIPI", (search.getDayOfWeek()));
            values.put("EKLENME_TARIHI", (search.getCreatedAt()));
            database.insert("BEN_KIMIM", null, values);
        }
        
        database.close();
    }

    public void saveReminderState(ReminderHistoryEntry reminder) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        // getPendingReminders treats 0 as not yet taken.
        values.put("ALINDI", reminder.getTakenState());
        // Only ALINDI changes. An ID that matches no row updates nothing and raises no error.
        database.update("HATIRLATMA_GECMISI", values, "ID=" + reminder.getId(), null);
        database.close();
    }

    public void addReminders(List<ReminderHistoryEntry> items) {
        SQLiteDatabase database = getWritableDatabase();
        // Each entry is inserted on its own. An empty list inserts nothing, and the -1 that a
        // failed insert returns is ignored.
        for (ReminderHistoryEntry reminder : items) {
            ContentValues values = new ContentValues();
            values.put("HATIRLATMA_TIME", reminder.getReminderTime());
            values.put("ACIL_UYARI_TIME", reminder.getUrgentAlarmTime());
            values.put("ALINDI", reminder.getTakenState());
            values.put("ILAC_ID", reminder.getDrugId());
            database.insert("HATIRLATMA_GECMISI", null, values);
        }
        database.close();
    }

    /**
     * Uses the same column order and Reminder mapping as getPrescription. Returns null when no
     * drug row has this ID.
     */
    public Reminder getPrescriptionItem(int id) {
        SQLiteDatabase database = getReadableDatabase();
        Reminder reminder = null;
        Cursor cursor = database.query(true, TABLE_PRESCRIPTION_DRUG, new String[]{"id",
                                                                "ad",
                                                                "tekrar",
                                                                "adet",
                                                                "tablet_sayisi",
                                                                "bitis_tarih",
                                                                PrescriptionDatabase.PRESCRIPTION_ID,
                                                                "hatirlatma_mi",
                                                                "acil_uyari_mi",
                                                                "acil_uyari_sure"}, "id=" + id, null, null, null, null, null);
        if (cursor != null) {

            if (cursor.moveToNext()) {

                reminder = new Reminder((cursor.getInt(0)),
                        (cursor.getString(1)),
                        (cursor.getInt(2)),
                        (cursor.getInt(4)),
                        (cursor.getString(5)),
                        (cursor.getInt(6)),
                        (cursor.getInt(7)) == 1,
                        (cursor.getInt(8)) == 1,
                        (cursor.getInt(9)));
            }

            cursor.close();
        }
        database.close();
        return reminder;
    }

    public void addAdvertisements(List<Advertisement> items) {
        SQLiteDatabase database = getWritableDatabase();
        // Rows are always appended; nothing checks for an existing advertisement, so passing the
        // same list twice stores every item twice.
        for (Advertisement item : items) {
            ContentValues values = new ContentValues();
            values.put("YAZI_ICERIK", item.getContent());
            values.put("RESIM_PATH", item.getImagePath());
            values.put("SAYFA_NO", item.getPageNumber());
            values.put("SON_GUNCELLEME_NO", item.getLastUpdateNumber());
            values.put("FIRMA_ID", item.getCompanyId());
            values.put("REKLAM_TIPI", item.getAdType());
            values.put("ILAC_IDLER", item.getDrugIds());
            values.put("GIRIS_TARIH", item.getStartDate());
            values.put("BITIS_TARIH", item.getEndDate());
            database.insert("REKLAMLAR", null, values);
        }
        database.close();
    }

    public List<ReminderHistoryEntry> getPendingReminders(int drugId) {
        SQLiteDatabase database = getReadableDatabase();
        // IDs are AUTOINCREMENT, so ID ASC returns rows in insertion order. Example: for drugId 7
        // with rows ALINDI 0, 1, 0, the first and third rows come back in that order.
        Cursor cursor = database.query(true, "HATIRLATMA_GECMISI", new String[]{"ID",
            "HATIRLATMA_TIME",
            "ACIL_UYARI_TIME",
            "ALINDI",
            "ILAC_ID"}, "ILAC_ID=" + drugId + " AND ALINDI=0", null, null, null, "ID ASC", null);
        List<ReminderHistoryEntry> results = new ArrayList<ReminderHistoryEntry>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ReminderHistoryEntry reminder = new ReminderHistoryEntry();
                reminder.setId(cursor.getInt(0));
                reminder.setReminderTime(cursor.getString(1));
                reminder.setUrgentAlarmTime(cursor.getString(2));
                // The taken state is read back, mirroring saveReminderState and
                // addReminders.
                reminder.setTakenState(cursor.getInt(3));
                reminder.setDrugId(cursor.getInt(4));
                results.add(reminder);
            }
            cursor.close();
        }
        database.close();
        return results;
    }

    /**
     * The returned ID is the value addPrescriptionDrug expects as receteId, so the prescription
     * must be added before its drugs.
     */
    public long addPrescription(String teshis, String doktor, String tarih) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("TESHIS", teshis);
        values.put("DOKTOR", doktor);
        values.put("TARIH", tarih);
        // The new row ID, or -1 when the insert failed.
        long id = database.insert(TABLE_PRESCRIPTION, null, values);
        database.close();
        return id;
    }

    public long addPrescriptionDrug(Reminder reminder, long receteId) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The readers map TABLET_SAYISI to endHour and skip ADET, so both hold the same count.
        values.put("AD", reminder.getTitle());
        // TEKRAR holds getRepeatCount, which the readers pass back at index 2.
        values.put("TEKRAR", reminder.getRepeatCount());
        values.put("ADET", reminder.getEndHour());
        values.put("TABLET_SAYISI", reminder.getEndHour());
        // getMessage is stored in BITIS_TARIH and comes back as the string at index 5 of the
        // Reminder constructor.
        values.put("BITIS_TARIH", reminder.getMessage());
        values.put("RECETE_ID", receteId);
        // Boolean.TRUE.equals maps null and false to 0, which the readers turn back into false.
        values.put("HATIRLATMA_MI", Boolean.TRUE.equals(reminder.getEnabled()) ? 1 : 0);
        values.put("ACIL_UYARI_MI", Boolean.TRUE.equals(reminder.getVibrate()) ? 1 : 0);
        values.put("ACIL_UYARI_SURE", reminder.getPriority());
        // The new row ID, or -1 when the insert failed.
        long id = database.insert(TABLE_PRESCRIPTION_DRUG, null, values);
        database.close();
        return id;
    }
}
