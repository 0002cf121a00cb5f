/*
 * Robolectric tests that drive the prescription screens, the dose-history screen, the reminder
 * service and the emergency call end to end. Each test builds real activities or services, clicks
 * views, and drains the main looper so posted work and dialogs run. It then reads the results back
 * from the secondary database with raw SQL, from the shadowed AlarmManager and
 * NotificationManager, and from started intents. The static DatabaseHolder is shared state: setUp
 * reinitialises it before every test and tearDown closes both databases. The private helpers at
 * the end hold the dialog, list and cursor plumbing that the tests share.
 */
package biz.bravirel.hazir;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.Reminder;
import biz.bravirel.hazir.notification.MedicineCallActivity;
import biz.bravirel.hazir.notification.NotifyService;
import biz.bravirel.hazir.notification.SecondActivity;

import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Prescriptions and reminders: PrescriptionAdd, RECETELER tab, PrescriptionDescription, ReceteIlacDetay,
 * NotifyService and the emergency call.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionsTest {
    /**
     * Start date that drug() gives every stored drug, so expected dose times such as "10.01.2030
     * 09:00" are built from it.
     */
    private static final String START = "10.01.2030";
    private static final String NAME_ERROR = "Eksik yada hatal\u0131 ila\u00e7 ad\u0131!";
    private static final String COUNT_ERROR = "Hatal\u0131 adet giri\u015fi!";
    private Application app;

    @Before
    public void setUp() {
        // ScheduleConnector binds ScheduleService: Robolectric binds the app's real service.
        System.setProperty("robolectric.bindRealServices", "true");
        // Clearing both static holders before init keeps an earlier test's instances out of this
        // one.
        app = RuntimeEnvironment.getApplication();
        DatabaseHolder.primary = null;
        DatabaseHolder.secondary = null;
        DatabaseHolder.init(app);
    }

    @After
    public void tearDown() {
        // The property is cleared so it does not reach other test classes, and both databases that
        // setUp opened are closed.
        System.clearProperty("robolectric.bindRealServices");
        DatabaseHolder.primary.close();
        DatabaseHolder.secondary.close();
    }

    // PrescriptionAdd

    @Test
    public void fabOpensNewPrescriptionTwoDrugsAreAddedAndSaved() throws Exception {
        // The emergency settings are written before any screen is built, so the screens read these
        // values when they are created.
        app.getSharedPreferences("FAVOURITE_DRUGS", 0).edit().putBoolean("ACIL_UYARI_ONOFF", true)
                .putString("ACIL_DURUM_TELEFON", "05551112233").commit();
        FirstClass main = Robolectric.buildActivity(FirstClass.class).setup().get();
        main.findViewById(R.id.button).performClick();
        // The FAB only starts an intent, so the add screen is built from the intent that was
        // captured.
        PrescriptionAdd add = Robolectric.buildActivity(PrescriptionAdd.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        add.findViewById(R.id.btnReceteTarih).performClick();
        idle();
        ((DatePickerDialog) topDialog(add)).date(7, 2, 2031);
        click(add, Dialog.ACTION_POSITIVE);
        assertEquals("07.03.2031", text(add.findViewById(R.id.btnReceteTarih)));

        // Spinner positions map to stored values, as the rows below show: doses index 0 gives
        // TEKRAR 2 and index 1 gives 3; delay index 1 gives ACIL_UYARI_SURE 60 and index 0 gives
        // 30.
        addDrug(add, "Parol", 0, "5", true, true, 1);
        assertEquals(add.getString(R.string.strIlacinizEklendi), ShadowToast.getTextOfLatestToast());
        addDrug(add, "Majezik", 1, "6", false, false, 0);
        assertEquals(2, ((ListView) add.findViewById(R.id.lvIlacListesi)).getAdapter().getCount());
        ((EditText) add.findViewById(R.id.edtTeshis)).setText("Grip");
        ((EditText) add.findViewById(R.id.edtDoktor)).setText("Dr. Ayse");
        add.findViewById(R.id.btnReceteKaydet).performClick();
        assertTrue(add.isFinishing());

        assertEquals(Arrays.asList("1|Grip|Dr. Ayse|07.03.2031"), rows("SELECT ID, TESHIS, DOKTOR, TARIH FROM RECETELER"));
        // No start date is picked in the dialog, so each drug starts tomorrow; day[0..2] are the
        // next three calendar days.
        String[] day = new String[3];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 3; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            day[i] = AppUtils.dateFormat.format(calendar.getTime());
        }
        // BITIS_TARIH holds the start day[0]; only Parol has reminder and urgent flags set.
        assertEquals(Arrays.asList("1|Parol|2|5|" + day[0] + "|1|1|1|60", "2|Majezik|3|6|" + day[0] + "|1|0|0|30"), rows("SELECT ID, AD, "
                + "TEKRAR, TABLET_SAYISI, BITIS_TARIH, RECETE_ID, HATIRLATMA_MI, ACIL_UYARI_MI, ACIL_UYARI_SURE FROM RECETE_ILACLAR ORDER BY ID"));
        // Parol runs two doses a day over five pills: 09:00 and 18:00 on day[0] and day[1], then
        // 09:00 on day[2]; each urgent time is the dose plus the 60-minute delay. Majezik has no
        // reminder, so it has no rows.
        assertEquals(Arrays.asList(day[0] + " 09:00|" + day[0] + " 10:00|0|1", day[0] + " 18:00|" + day[0] + " 19:00|0|1",
                day[1] + " 09:00|" + day[1] + " 10:00|0|1", day[1] + " 18:00|" + day[1] + " 19:00|0|1", day[2] + " 09:00|" + day[2] + " 10:00|0|1"),
                rows("SELECT HATIRLATMA_TIME, ACIL_UYARI_TIME, ALINDI, ILAC_ID FROM HATIRLATMA_GECMISI ORDER BY ID"));
        // Only the first pending dose is scheduled; its request code is the drug id 1.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm first = alarm(1);
        assertEquals(AppUtils.dateTimeFormat.parse(day[0] + " 09:00").getTime(), first.triggerAtTime);
        Intent fires = shadowOf(first.operation).getSavedIntent();
        assertEquals(NotifyService.class.getName(), fires.getComponent().getClassName());
        assertEquals(1, fires.getIntExtra("INTENT_ILAC_ID", 0));
        // The first alarm is a plain dose reminder, not the urgent one.
        assertFalse(fires.getBooleanExtra("INTENT_ACIL_MI", true));
    }

    @Test
    public void addDrugDialogRejectsBadNameCountAndStartDate() {
        PrescriptionAdd add = Robolectric.buildActivity(PrescriptionAdd.class).setup().get();
        // Saving with an empty name keeps the dialog open; the returned dialog gives access to its
        // fields.
        Dialog dialog = addDrug(add, "", 1, "3", false, false, 0);
        EditText name = (EditText) dialog.findViewById(R.id.edtIlacAdi);
        EditText count = (EditText) dialog.findViewById(R.id.edtToplamAdet);
        assertEquals(Arrays.asList(NAME_ERROR), DrugSearchTest.shownTexts(name));
        // 70 characters are refused; 69 pass, as the count checks below only report a count error.
        name.setText(new String(new char[70]).replace('\0', 'a'));
        click(add, Dialog.ACTION_POSITIVE);
        assertEquals(NAME_ERROR, String.valueOf(name.getError()));
        name.setText(new String(new char[69]).replace('\0', 'a'));
        // With three doses a day selected, each of these counts is refused; the error is cleared
        // first so every pass checks a fresh error.
        for (String bad : new String[]{"2", "101", "1a", ""}) {
            count.setText(bad);
            count.setError(null);
            click(add, Dialog.ACTION_POSITIVE);
            assertEquals(bad, Arrays.asList(COUNT_ERROR), DrugSearchTest.shownTexts(count));
        }
        count.setError(null);
        // With the count still "", pressing Enter on the inner input runs the same count check as
        // KAYDET.
        input(count).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(COUNT_ERROR, String.valueOf(count.getError()));
        assertTrue(add.drugs.isEmpty());

        // The count 100 is valid, so only the start date decides from here on.
        count.setText("100");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // This is one year after now; in 2030 lastYear is 2029 and nextYear is 2031.
        int nextYear = lastYear.get(Calendar.YEAR) + 2;
        for (Calendar refused : new Calendar[]{yesterday, lastYear}) {
            pickStartDate(add, dialog, refused.get(Calendar.DAY_OF_MONTH), refused.get(Calendar.MONTH), refused.get(Calendar.YEAR));
            // Both a past day and the same date a year ago are refused with the same toast.
            assertEquals("\u0130la\u00e7 ba\u015flang\u0131\u00e7 tarihi bir sonraki g\u00fcn se\u00e7ilmelidir!", ShadowToast.getTextOfLatestToast());
            assertTrue(add.drugs.isEmpty());
        }
        pickStartDate(add, dialog, 1, 0, nextYear);
        assertEquals(1, add.drugs.size());
        // For this Reminder, getMessage holds the start date and getEndHour the pill count.
        assertEquals("01.01." + nextYear + "|100", ((Reminder) add.drugs.get(0)).getMessage() + "|" + ((Reminder) add.drugs.get(0)).getEndHour());
    }

    @Test
    public void saveRefusesMissingDiagnosisDoctorOrDrugsAndCancelCloses() {
        PrescriptionAdd add = Robolectric.buildActivity(PrescriptionAdd.class).setup().get();
        EditText diagnosis = (EditText) add.findViewById(R.id.edtTeshis);
        EditText doctor = (EditText) add.findViewById(R.id.edtDoktor);
        View save = add.findViewById(R.id.btnReceteKaydet);
        // A whitespace-only diagnosis counts as empty. The checks run in order: diagnosis, then
        // doctor, then at least one drug.
        diagnosis.setText("  ");
        save.performClick();
        assertEquals(Arrays.asList("Te\u015fhis bo\u015f b\u0131rak\u0131lamaz!"), DrugSearchTest.shownTexts(diagnosis));
        diagnosis.setText("Grip");
        save.performClick();
        assertEquals(Arrays.asList("Doktor ad\u0131 bo\u015f b\u0131rak\u0131lamaz!"), DrugSearchTest.shownTexts(doctor));
        doctor.setText("Dr. Ayse");
        save.performClick();
        assertEquals("Re\u00e7eteye en az bir ila\u00e7 eklemelisiniz!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        add.findViewById(R.id.btnReceteIptal).performClick();
        assertTrue(add.isFinishing());
        // Cancel closes the screen without writing a prescription.
        assertTrue(rows("SELECT ID FROM RECETELER").isEmpty());
    }

    @Test
    public void historyHasOneRowPerPillAtTheDoseTimesOfEachReminderDrug() {
        // Constructor order as used here: id, name, doses per day, pills, start date, prescription
        // id, reminder, urgent, delay in minutes.
        PrescriptionAdd.saveReminderHistory(new ArrayList<>(Arrays.asList(new Reminder(7, "Augmentin", 3, 4, "31.12.2029", 1, true, true, 90),
                new Reminder(8, "Aspirin", 2, 1, "31.12.2029", 1, true, false, 30), new Reminder(9, "Vitamin", 2, 6, "31.12.2029", 1, false, false, 30))));
        // Augmentin, with three a day and four pills, gets 09:00, 13:00 and 18:00, then 09:00 on
        // the next day (across the year end), each with 90 minutes added. Aspirin has no urgent
        // flag, so its urgent time is null. Vitamin has no reminder, so it has no rows.
        assertEquals(Arrays.asList("31.12.2029 09:00|31.12.2029 10:30|0|7", "31.12.2029 13:00|31.12.2029 14:30|0|7",
                "31.12.2029 18:00|31.12.2029 19:30|0|7", "01.01.2030 09:00|01.01.2030 10:30|0|7", "31.12.2029 09:00|null|0|8"),
                rows("SELECT HATIRLATMA_TIME, ACIL_UYARI_TIME, ALINDI, ILAC_ID FROM HATIRLATMA_GECMISI ORDER BY ID"));
    }

    // RECETELER tab

    @Test
    public void tabListsOwnDrugsOpensDetailsAndDeletesWithHistoryAndAlarms() {
        int grip = (int) DatabaseHolder.secondary.addPrescription("Grip", "Dr. Ayse", "01.03.2030");
        int parol = drug(grip, "Parol", 2, 3, true, true);
        int gastrit = (int) DatabaseHolder.secondary.addPrescription("Gastrit", "Dr. Can", "02.03.2030");
        int talcid = drug(gastrit, "Talcid", 3, 3, true, false);
        int ranitab = drug(gastrit, "Ranitab", 2, 4, false, false);
        // Each notify schedules the drug's next dose; Parol also gets an urgent alarm, so three
        // alarms exist.
        notify(parol, false);
        notify(talcid, false);
        assertEquals(3, alarms().getScheduledAlarms().size());

        FirstClass main = Robolectric.buildActivity(FirstClass.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(5);
        idle();
        ListView list = main.findViewById(R.id.listReceteler);
        int[] columns = {R.id.txtReceteTeshis, R.id.txtReceteDoktor, R.id.txtReceteTarih, R.id.txtReceteIlacSayisi};
        // The last column counts each prescription's drugs.
        assertEquals(Arrays.asList("Grip|Dr. Ayse|01.03.2030|1 ila\u00e7", "Gastrit|Dr. Can|02.03.2030|2 ila\u00e7"), shown(list, columns));
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PrescriptionDescription.class.getName(), details.getComponent().getClassName());
        // The row click passes the prescription id as "recete".
        assertEquals(grip, details.getIntExtra("recete", 0));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Sil", menu.getMenu().findItem(R.id.menuReceteSil).getTitle().toString());
        // The menu item opens a confirmation dialog that the positive click accepts.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menuReceteSil));
        idle();
        click(main, Dialog.ACTION_POSITIVE);
        assertEquals("Re\u00e7eteniz silindi!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Gastrit|Dr. Can|02.03.2030|2 ila\u00e7"), shown((ListView) main.findViewById(R.id.listReceteler), columns));
        // Deleting Grip removes its drug, Parol's dose history and both of Parol's alarms, and
        // leaves Gastrit's drugs, history and alarm alone.
        assertEquals(Arrays.asList(talcid + "|" + gastrit, ranitab + "|" + gastrit), rows("SELECT ID, RECETE_ID FROM RECETE_ILACLAR ORDER BY ID"));
        assertEquals(Arrays.asList("" + talcid), rows("SELECT DISTINCT ILAC_ID FROM HATIRLATMA_GECMISI"));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // alarm() throws if Talcid's alarm is gone.
        alarm(talcid);
    }

    // PrescriptionDescription

    @Test
    public void descriptionShowsPrescriptionReadOnlyAndOpensDrugHistory() {
        int grip = (int) DatabaseHolder.secondary.addPrescription("Grip", "Dr. Ayse", "01.03.2030");
        drug(grip, "Parol", 2, 3, true, false);
        int majezik = drug(grip, "Majezik", 3, 6, false, false);
        PrescriptionDescription screen = Robolectric.buildActivity(PrescriptionDescription.class,
                new Intent(app, PrescriptionDescription.class).putExtra("recete", grip)).setup().get();
        EditText diagnosis = screen.findViewById(R.id.edtTeshis);
        EditText doctor = screen.findViewById(R.id.edtDoktor);
        assertEquals("Grip|Dr. Ayse|01.03.2030", diagnosis.getText() + "|" + doctor.getText() + "|" + text(screen.findViewById(R.id.btnReceteTarih)));
        // input() reaches the inner platform field, where the enabled state is kept.
        assertFalse(input(diagnosis).isEnabled() || input(doctor).isEnabled());
        for (int hidden : new int[]{R.id.btnReceteKaydet, R.id.btnReceteIptal, R.id.btnIlacAdd}) {
            assertEquals(View.GONE, screen.findViewById(hidden).getVisibility());
        }
        ListView drugs = screen.findViewById(R.id.lvIlacListesi);
        assertEquals(Arrays.asList("Parol", "Majezik"), shown(drugs, R.id.txtReceteIlacAdi));
        shadowOf(drugs).performItemClick(1);
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReceteIlacDetay.class.getName(), history.getComponent().getClassName());
        assertEquals(majezik, history.getIntExtra("ilacId", 0));
        // Opened from the list, not from a notification, so fromService is false.
        assertFalse(history.getBooleanExtra("fromService", true));
    }

    // ReceteIlacDetay

    @Test
    public void drugHistoryListsDosesAndStoresTakenAnswer() {
        // Prescription 1 is never created; only the drug row and its history matter here. Three
        // pills at two a day give three doses, and each urgent time is 30 minutes later.
        ReceteIlacDetay screen = history(drug(1, "Parol", 2, 3, true, true));
        assertEquals("Parol|2|3|" + START, line(screen.getWindow().getDecorView(), R.id.txtIlacDetayIlacAdi, R.id.txtIlacDetayGundeKacKez,
                R.id.txtIlacDetayToplamAdet, R.id.txtIlacDetayBaslangicTarihi));
        ListView doses = screen.findViewById(R.id.lvIlacDetayListesi);
        int[] columns = {R.id.txtHatirlatmaZamani, R.id.txtAcilUyariZamani, R.id.txtHatirlatmaDurum};
        String urgent = "|Acil uyar\u0131: ";
        assertEquals(Arrays.asList(START + " 09:00" + urgent + START + " 09:30|Bekliyor", START + " 18:00" + urgent + START + " 18:30|Bekliyor",
                "11.01.2030 09:00" + urgent + "11.01.2030 09:30|Bekliyor"), shown(doses, columns));
        shadowOf(doses).performItemClick(1);
        idle();
        click(screen, Dialog.ACTION_POSITIVE);
        // Confirming with the default answer stores 3 in the clicked dose's row only; "Bekliyor"
        // belongs to 0 and "Alındı" to 3.
        assertEquals(Arrays.asList("0", "3", "0"), rows("SELECT ALINDI FROM HATIRLATMA_GECMISI ORDER BY ID"));
        assertTrue(shown(doses, columns).get(1).endsWith("|Al\u0131nd\u0131"));
    }

    @Test
    public void notTakenStoresTwoAndCancelStoresNothing() {
        // Without the urgent flag the urgent column is hidden, so line() gives "" for it.
        ReceteIlacDetay screen = history(drug(1, "Parol", 2, 2, true, false));
        ListView doses = screen.findViewById(R.id.lvIlacDetayListesi);
        shadowOf(doses).performItemClick(0);
        idle();
        View answers = topDialog(screen).getWindow().getDecorView();
        // Walks the last child at each level of the dialog's view tree down to the list of answer
        // choices.
        while (!(answers instanceof ListView)) {
            answers = ((ViewGroup) answers).getChildAt(((ViewGroup) answers).getChildCount() - 1);
        }
        ((CompoundButton) ((ListView) answers).getChildAt(1)).performClick();
        click(screen, Dialog.ACTION_POSITIVE);
        shadowOf(doses).performItemClick(1);
        idle();
        click(screen, Dialog.ACTION_NEGATIVE);
        assertEquals(Arrays.asList("2", "0"), rows("SELECT ALINDI FROM HATIRLATMA_GECMISI ORDER BY ID"));
        assertEquals(Arrays.asList(START + " 09:00||Al\u0131nmad\u0131", START + " 18:00||Bekliyor"),
                shown(doses, R.id.txtHatirlatmaZamani, R.id.txtAcilUyariZamani, R.id.txtHatirlatmaDurum));
    }

    // NotifyService and the emergency call

    @Test
    public void alarmPostsNotificationChainsAlarmsAndUrgentAlarmCallsEmergencyNumber() throws Exception {
        app.getSharedPreferences("FAVOURITE_DRUGS", 0).edit().putString("ACIL_DURUM_TELEFON", "05551112233")
                .putString("ACIL_DURUM_KISI", "Ali").commit();
        int parol = drug(1, "Parol", 2, 3, true, true);
        // A non-urgent alarm marks the first dose row 1, then schedules the next dose and an
        // urgent alarm for the dose just fired.
        notify(parol, false);
        Notification notification = notification();
        assertEquals("Parol isimli ila\u00e7 alma zaman\u0131!", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ReceteIlacDetay.class.getName(), open.getComponent().getClassName());
        // Opening from the notification passes fromService true.
        assertEquals(parol + "|true", open.getIntExtra("ilacId", 0) + "|" + open.getBooleanExtra("fromService", false));
        assertEquals(Arrays.asList("1", "0", "0"), rows("SELECT ALINDI FROM HATIRLATMA_GECMISI ORDER BY ID"));
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals(AppUtils.dateTimeFormat.parse(START + " 18:00").getTime(), alarm(parol).triggerAtTime);
        // The urgent alarm's request code is the drug id plus 1000, and it fires at 09:00 plus the
        // 30-minute delay.
        ShadowAlarmManager.ScheduledAlarm urgent = alarm(parol + 1000);
        assertEquals(AppUtils.dateTimeFormat.parse(START + " 09:30").getTime(), urgent.triggerAtTime);

        // Sending the urgent PendingIntent only records a service start, so the service is built
        // from that intent and run with start id 2.
        urgent.operation.send();
        Robolectric.buildService(NotifyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(MedicineCallActivity.class.getName(), call.getComponent().getClassName());
        ActivityController<MedicineCallActivity> callScreen = Robolectric.buildActivity(MedicineCallActivity.class, call).setup();
        MedicineCallActivity screen = callScreen.get();
        assertTrue(text(screen.findViewById(R.id.txtAcilKisiIsmi)).contains("Ali"));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // The call screen dials the stored emergency number straight away with ACTION_CALL.
        assertEquals(Intent.ACTION_CALL + " tel:05551112233", dial.getAction() + " " + dial.getDataString());
        callScreen.recreate(); // a rotation does not call again
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachNotificationOpensItsOwnDrugAndLastDoseChainsNothing() {
        // Parol has two doses and Aspirin only one, so Aspirin's alarm has nothing to chain.
        int parol = drug(1, "Parol", 2, 2, true, false);
        int aspirin = drug(1, "Aspirin", 2, 1, true, false);
        notify(parol, false);
        assertEquals(parol, shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("ilacId", 0));
        notify(aspirin, false);
        // Both posts use id 123, so Aspirin's notification replaces Parol's.
        assertEquals("Aspirin isimli ila\u00e7 alma zaman\u0131!", shadowOf(notification()).getContentText().toString());
        assertEquals(aspirin, shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("ilacId", 0));
        assertEquals(1, alarms().getScheduledAlarms().size());
        alarm(parol);
    }

    @Test
    public void urgentWithoutNumberOpensNothingAndGoneDrugOpensSecondActivity() {
        // Drug 5 has no rows and no emergency number is stored, so no activity is started.
        notify(5, true);
        assertNull(shadowOf(app).getNextStartedActivity());
        // drug 99's row is gone, one urgent dose of it is still pending
        PrescriptionAdd.saveReminderHistory(new ArrayList<>(Collections.singletonList(new Reminder(99, "Parol", 1, 1, START, 1, true, true, 30))));
        notify(99, false);
        // The text shows "Test", not the name in the history row.
        assertEquals("Test isimli ila\u00e7 alma zaman\u0131!", shadowOf(notification()).getContentText().toString());
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(SecondActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(SecondActivity.class, open).setup();
        // The pending dose was consumed and nothing follows it, so no alarm is left.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /** Opens the add-drug dialog from the screen's FAB, fills it as a user would and presses KAYDET. */
    private static Dialog addDrug(PrescriptionAdd add, String name, int doses, String count, boolean reminder, boolean urgent, int delay) {
        // Fields are filled in the order the dialog reveals them; the asserts show the urgent row
        // appears once reminder is on, and the delay row once urgent is on.
        add.findViewById(R.id.btnIlacAdd).performClick();
        idle();
        Dialog dialog = topDialog(add);
        ((EditText) dialog.findViewById(R.id.edtIlacAdi)).setText(name);
        ((Spinner) dialog.findViewById(R.id.spinnerGundeKacKez)).setSelection(doses);
        ((EditText) dialog.findViewById(R.id.edtToplamAdet)).setText(count);
        if (reminder) {
            ((Switch) dialog.findViewById(R.id.swtIlacHatirlatma)).toggle();
        }
        if (urgent) {
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlIlacNewAcilUyariSwitch).getVisibility());
            ((Switch) dialog.findViewById(R.id.swtIlacAcilUyari)).toggle();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlIlacNewAcilUyariSure).getVisibility());
            ((Spinner) dialog.findViewById(R.id.spinnerAcilUyariSuresi)).setSelection(delay);
        }
        // On a refused save the dialog stays open, so callers can inspect the returned dialog's
        // errors.
        click(add, Dialog.ACTION_POSITIVE);
        return dialog;
    }

    /** Picks a start date in the add-drug dialog's date picker, then presses the dialog's KAYDET. */
    private static void pickStartDate(PrescriptionAdd add, Dialog drugDialog, int day, int month, int year) {
        drugDialog.findViewById(R.id.btnDateIlacBaslangicTarihi).performClick();
        idle();
        ((DatePickerDialog) topDialog(add)).date(day, month, year);
        // The first click accepts the date picker, the second presses KAYDET in the drug dialog.
        click(add, Dialog.ACTION_POSITIVE);
        click(add, Dialog.ACTION_POSITIVE);
    }

    /** Stores one drug of a prescription and, with reminders on, its dose history as the save does. */
    private static int drug(int prescription, String name, int perDay, int pills, boolean reminder, boolean urgent) {
        // The id and prescription id start null, the start is START and the delay is 30; the id
        // then comes from the inserted row.
        Reminder drug = new Reminder(null, name, perDay, pills, START, null, reminder, urgent, 30);
        drug.setReminderId((int) DatabaseHolder.secondary.addPrescriptionDrug(drug, prescription));
        // The history is written after the id is set, so its rows point to the stored drug.
        PrescriptionAdd.saveReminderHistory(new ArrayList<>(Collections.singletonList(drug)));
        return drug.getReminderId();
    }

    /** Starts NotifyService with the intent AlarmTask's alarm sends. */
    private void notify(int drugId, boolean urgent) {
        // Same extras the alarm intent carries; the asserts read INTENT_ILAC_ID and INTENT_ACIL_MI
        // back from it.
        Intent intent = new Intent(app, NotifyService.class).putExtra("INTENT_ILAC_ID", drugId).putExtra("INTENT_ACIL_MI", urgent);
        Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
    }

    private Notification notification() {
        // All reminder notifications use id 123, so this returns the latest one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
    }

    private ReceteIlacDetay history(int drugId) {
        // Opens the dose history the way the description screen does, with fromService false.
        Intent intent = new Intent(app, ReceteIlacDetay.class).putExtra("ilacId", drugId).putExtra("fromService", false);
        return Robolectric.buildActivity(ReceteIlacDetay.class, intent).setup().get();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Matching on the PendingIntent's request code tells a drug's dose alarm (drug id)
            // from its urgent one (drug id + 1000).
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        // Throwing here lets a bare alarm(id) call assert that the alarm exists.
        throw new AssertionError("no alarm " + requestCode);
    }

    /** The texts of the given views in each row of the list. */
    private static List<String> shown(ListView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position, including
            // ones not on screen.
            out.add(line(list.getAdapter().getView(i, null, list), ids));
        }
        return out;
    }

    /** The texts of the given views, "" for a hidden one, joined with "|". */
    private static String line(View root, int... ids) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            View view = root.findViewById(ids[i]);
            // Rows are compared as strings, with hidden views as empty fields between the
            // separators.
            line.append(i > 0 ? "|" : "").append(view.getVisibility() == View.VISIBLE ? text(view) : "");
        }
        return line.toString();
    }

    /**
     * The material EditText wraps a platform EditText; the field itself is returned if no such
     * child exists.
     */
    private static View input(EditText field) {
        for (int i = 0; i < field.getChildCount(); i++) {
            if (field.getChildAt(i) instanceof android.widget.EditText) {
                return field.getChildAt(i);
            }
        }
        return field;
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as dialog shows and posted clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Dialog topDialog(AppCompatActivity activity) {
        // Assumes the newest fragment is the open DialogFragment; otherwise the cast fails.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (Dialog) ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
    }

    private static void click(AppCompatActivity activity, int action) {
        // The action ids are the buttons of the material Dialog; idle lets their handlers finish.
        topDialog(activity).findViewById(action).performClick();
        idle();
    }

    private static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        // Reads the secondary database, where prescriptions, drugs and history are stored.
        Cursor c = DatabaseHolder.secondary.getReadableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // getString gives null for a SQL NULL, which StringBuilder appends as "null", as
                // the history assertions expect.
                row.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            out.add(row.toString());
        }
        c.close();
        return out;
    }
}
