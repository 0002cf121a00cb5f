/*
 * Robolectric tests of FirstClass as a whole: the start-up profession dialog and its push-tag
 * registration, the drawer and pager, ads behind pages, back-to-exit, and the prescriptions, BEN
 * KİMİM, AYARLAR and YARDIM pages. setUp reopens the databases, registers the SDK against a local
 * ObsalioServer through registeredSdk, and installs the Contacts provider under the contacts
 * authority. open sets the main field, and text, tap, pickContact and drawerFrames act on it. SDK
 * calls and database loads finish on background threads, so tests use waitFor, drain or idle
 * before asserting. tearDown drains before stopping the server so no queued request reaches a
 * stopped server.
 */
package biz.bravirel.hazir;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.Advertisement;
import biz.bravirel.hazir.model.DosageEntry;

import com.obsalio.mobile.ApiUrls;
import com.obsalio.mobile.LocalSession;
import com.obsalio.mobile.ObsalioBroadcastReceiver;
import com.obsalio.mobile.ObsalioIntentService;
import com.obsalio.mobile.PushManager;
import com.rey.material.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.ObsalioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, and its pages BEN KİMİM, AYARLAR, YARDIM. The SDK runs against its server stand-in;
 * GCM and the contacts app are played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * These are the type codes saved with each recorded search. search passes them to DosageEntry
     * the way the ARA and ETKEN pages do.
     */
    private static final int DRUG = 1;
    private static final int INGREDIENT = 2;

    private Application app;
    private ObsalioServer server;
    /**
     * This is set by open to the latest FirstClass, and the helpers act on it. Opening again
     * replaces it, so views fetched earlier belong to the old instance.
     */
    private FirstClass main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DatabaseHolder.primary = null;
        DatabaseHolder.secondary = null;
        DatabaseHolder.init(app);
        // The returned server already holds the device registration "reg-1", whose tags the
        // profession tests inspect.
        server = registeredSdk(app);
        // people is static and shared by all tests, so it is emptied before the provider is
        // registered under ContactsContract.AUTHORITY.
        Contacts.people.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        // drain lets background tasks started by the test finish while the server they call is
        // still running.
        drain();
        server.stop();
    }

    // The main screen as the user runs it: first start asks the profession (KAYDET adds it as a push tag and keeps it), the
    // drawer lists the sections and moves the pager, the drawer follows the pager, the FAB opens a new
    // prescription, back twice exits.
    @Test
    public void mainScreenAsTheUserRunsIt() throws Exception {
        // No profession is stored, so the profession dialog appears at start and choose can act on
        // it.
        open(null, 0);
        choose("Eczacı", Dialog.ACTION_POSITIVE);
        // The profession is stored only after the SDK call returns, so the test polls for it
        // instead of reading it once.
        waitFor(() -> "Eczacı".equals(main.preferences.getString("MESLEK_SECIMI", null)));
        waitFor(() -> server.registrations().get("reg-1").contains("Eczacı"));

        // The first ImageButton inside the toolbar is taken to be the drawer toggle.
        find(main.findViewById(R.id.main_toolbar), ImageButton.class).performClick();
        // The drawer opens only as frames run, so its open state is read after drawerFrames.
        drawerFrames();
        assertTrue(main.drawerLayout.isDrawerOpen(main.drawerFrame));
        ListView drawer = main.findViewById(R.id.main_lv_drawer);
        // The drawer has nine rows. Row 2 is ETKEN, and tapping it moves the pager to page 2 and
        // closes the drawer.
        assertEquals(9, drawer.getChildCount());
        assertEquals("ETKEN", ((TextView) drawer.getChildAt(2)).getText().toString());
        drawer.getChildAt(2).performClick();
        drawerFrames();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertFalse(main.drawerLayout.isDrawerOpen(main.drawerFrame));
        // Moving the pager directly must update the drawer: the row of the current page turns bold
        // and the previous one goes back to normal.
        main.viewPager.setCurrentItem(7);
        idle();
        assertEquals(Typeface.BOLD, ((TextView) drawer.getChildAt(7)).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, ((TextView) drawer.getChildAt(2)).getTypeface().getStyle());

        main.findViewById(R.id.button).performClick();
        assertEquals(PrescriptionAdd.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows the exit message. A second one right after it finishes
        // the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // DAHA SONRA keeps nothing and the dialog comes again on the next start; the profession is kept only when
    // the SDK call succeeds: not when the SDK refuses to register (no GCM service), nor when its server is down.
    @Test
    public void professionIsKeptOnlyWhenChosenAndTheSdkCallSucceeds() throws Exception {
        open(null, 0);
        // ACTION_NEGATIVE is the DAHA SONRA button.
        choose("Eczacı", Dialog.ACTION_NEGATIVE);
        drain();
        assertNull(main.preferences.getString("MESLEK_SECIMI", null));

        // With the gsf package removed, the SDK refuses the tag call, so KAYDET stores nothing.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gsf");
        // ShadowDialog is reset before each new start so getLatestDialog returns that start's
        // dialog, not the previous one.
        ShadowDialog.reset();
        open(null, 0);
        choose("Eczacı", Dialog.ACTION_POSITIVE);
        drain();
        assertNull(main.preferences.getString("MESLEK_SECIMI", null));

        // With the server stopped, the SDK call fails on the network instead.
        server.stop();
        ShadowDialog.reset();
        open(null, 0);
        choose("Eczacı", Dialog.ACTION_POSITIVE);
        drain();
        assertNull(main.preferences.getString("MESLEK_SECIMI", null));
        // reg-1 still has only the tags it was registered with, so none of the three attempts
        // added the profession.
        assertEquals(Arrays.asList("Android AppVersion:1.0", "Android Phone"), server.registrations().get("reg-1"));

        ShadowDialog.reset();
        // With a profession stored from an earlier start, no dialog is shown.
        open("Diğer", 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    // A running ad (REKLAMLAR, SAYFA_NO = tab + 1, ending after today, image under files/cepilac_img) shows
    // faintly behind its page, the start page included; an ended one shows nothing.
    @Test
    public void runningAdShowsFaintlyBehindItsPageEndedAdShowsNothing() throws Exception {
        // The images folder is files/cepilac_img. Tiny 4×4 PNGs are enough for a decodable bitmap.
        File images = new File(app.getFilesDir(), "cepilac_img");
        images.mkdirs();
        for (String name : new String[]{"ara.png", "etken.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(images, name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The first ad is for page number 1 (tab 0) and is still running. The second is for page
        // number 3 (tab 2) and has already ended.
        DatabaseHolder.secondary.addAdvertisements(Arrays.asList(
                new Advertisement("ara", "ara.png", 1, 1, 1, 1, "1", "2020-01-01", "2099-12-31"),
                new Advertisement("etken", "etken.png", 3, 1, 1, 1, "1", "2020-01-01", "2020-12-31")));

        open("Diğer", 0);
        ImageView ara = main.findViewById(R.id.imgBackGroundAraFragment);
        assertEquals(View.VISIBLE, ara.getVisibility());
        // An image alpha of 100 out of 255 is the faint showing.
        assertEquals(100, ara.getImageAlpha());
        assertNotNull(((BitmapDrawable) ara.getDrawable()).getBitmap());

        main.viewPager.setCurrentItem(2);
        idle();
        ImageView etken = main.findViewById(R.id.imgBackGroundEtkenFragment);
        // The ended ad leaves its view hidden and without a drawable.
        assertEquals(View.GONE, etken.getVisibility());
        assertNull(etken.getDrawable());
    }

    // Back again after more than two seconds only shows the exit message again.
    @Test
    public void backAfterTwoSecondsOnlyWarnsAgain() throws Exception {
        open("Diğer", 0);
        main.onBackPressed();
        // The toast is reset so the assertion sees only the second press's message.
        ShadowToast.reset();
        // A real sleep, not a looper advance, moves the second press past the two-second window,
        // so the screen measures that window with the wall clock.
        Thread.sleep(2100);
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    // Coming back to the main screen (e.g. from a new prescription) reloads the prescriptions page.
    @Test
    public void resumingReloadsThePrescriptions() throws Exception {
        ActivityController<FirstClass> controller = Robolectric.buildActivity(FirstClass.class).setup();
        // Page 5 is the prescriptions page, and its list starts empty.
        controller.get().viewPager.setCurrentItem(5);
        idle();
        ListView prescriptions = controller.get().findViewById(R.id.listReceteler);
        assertEquals(0, prescriptions.getAdapter().getCount());

        // The prescription is added while the screen is stopped, as happens while PrescriptionAdd
        // is in front.
        controller.pause().stop();
        DatabaseHolder.secondary.addPrescription("Grip", "Dr. Ay", "01.02.2026");
        controller.restart().start().resume();
        // The same ListView now has one row, so resuming reloaded its adapter in place.
        assertEquals(1, prescriptions.getAdapter().getCount());
    }

    // The who-am-I page as the user runs it: four ingredients searched (PANTOPRAZOL most, three times) and a drug searched three
    // times: the ingredient guess names the most searched one and its count, the drug guess its drug; each has a picture.
    @Test
    public void whoAmIGuessesFromTheSearchHistory() {
        // The searched ingredients are ids 1, 2, 3 and 4, with 3 (PANTOPRAZOL) searched three
        // times. Drug 8 is TERMOSET.
        search(INGREDIENT, 1, 3, 3, 3, 2, 4);
        search(DRUG, 1, 8, 8, 8);
        // Page 6 is BEN KİMİM.
        LinearLayout page = open("Eczacı", 6).findViewById(R.id.lyBenKimim);
        assertEquals(View.GONE, page.findViewById(R.id.txtBenKimimInfo).getVisibility());
        // The five children are the hidden placeholder plus a text and a picture for each of the
        // two guesses.
        assertEquals(5, page.getChildCount());
        String ingredients = ((TextView) page.getChildAt(1)).getText().toString();
        assertTrue(ingredients, ingredients.startsWith("Aradığınız etken maddelere baktık!"));
        assertTrue(ingredients, ingredients.contains("Meslek olarak Eczacı seçmissiniz."));
        assertTrue(ingredients, ingredients.contains("Hatta PANTOPRAZOL isimli etken maddeyi 3 defa aradığınız"));
        assertNotNull(((ImageView) page.getChildAt(2)).getDrawable());
        String drugs = ((TextView) page.getChildAt(3)).getText().toString();
        assertTrue(drugs, drugs.contains("TERMOSET 500 MG 20 TABLET isimli ilaç"));
        assertTrue(drugs, drugs.contains("3 defa bu ilacı aradığınızı"));
        assertNotNull(((ImageView) page.getChildAt(4)).getDrawable());
    }

    // Below both thresholds (three distinct ingredients, a drug searched twice) only the placeholder shows; the
    // drug's third search brings the drug guess alone.
    @Test
    public void whoAmIEachGuessNeedsItsThreshold() {
        // Ingredient 1 is searched three times, but there are only three distinct ingredients,
        // below the ingredient threshold. Drug 8 has only two searches.
        search(INGREDIENT, 1, 1, 1, 1, 2, 3);
        search(DRUG, 8, 8);
        LinearLayout page = open("Eczacı", 6).findViewById(R.id.lyBenKimim);
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtBenKimimInfo).getVisibility());
        // Only the placeholder remains among the page's children.
        assertEquals(1, page.getChildCount());

        // The third search of drug 8 is added, and a new screen is opened so the page is built
        // again from the history.
        search(DRUG, 8);
        page = open("Eczacı", 6).findViewById(R.id.lyBenKimim);
        assertEquals(View.GONE, page.findViewById(R.id.txtBenKimimInfo).getVisibility());
        // The three children are the hidden placeholder plus the drug text and its picture. The
        // ingredient guess is still absent.
        assertEquals(3, page.getChildCount());
        assertTrue(((TextView) page.getChildAt(1)).getText().toString().startsWith("Aradığınız ilaçlara baktık!"));
    }

    // The settings page as the user runs it: profession with greeting, changed through the dialog; frequently-used switch and count;
    // reminder and emergency switches; the emergency contact picked in the contacts app.
    @Test
    public void settingsAsTheUserRunsThem() throws Exception {
        // Page 7 is AYARLAR, opened with a stored profession.
        open("Doktor (Hekim)", 7);
        assertEquals("Meslek: Doktor (Hekim)", text(R.id.txtSettingsSecilmisMeslek));
        assertEquals("Sevgili Doktorumuz Hoşgeldiniz!", text(R.id.txtSettingsBilgilendirmeMesaj));
        main.findViewById(R.id.btnSettingsMeslekSecim).performClick();
        idle();
        choose("Eczacı", Dialog.ACTION_POSITIVE);
        // The label changes only after the SDK call returns, so the test polls for it.
        waitFor(() -> "Meslek: Eczacı".equals(text(R.id.txtSettingsSecilmisMeslek)));
        assertEquals("Mesleğiniz Eczacı olarak güncellendi.", ShadowToast.getTextOfLatestToast());
        assertEquals("Eczacı", main.preferences.getString("MESLEK_SECIMI", null));
        waitFor(() -> server.registrations().get("reg-1").contains("Eczacı"));

        Spinner count = main.findViewById(R.id.spinnerSikKullanilan);
        // tap sends the touch at the switch's centre. The count spinner then appears and the
        // setting is stored at once.
        tap(R.id.switchSikKullanilan);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertTrue(favourites().getBoolean("FAV_DRUGS_ONOFF", false));
        count.performClick();
        idle();
        // The spinner's choices show in a popup window, and its first ListView holds them. Row 2
        // reads "7".
        ListView counts = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals("7", ((TextView) counts.getChildAt(2)).getText().toString());
        counts.getChildAt(2).performClick();
        assertEquals(7, favourites().getInt("FAV_DRUGS_COUNT", 0));
        assertEquals("Sık Kullanılan sayısı 7 olarak güncellendi!", ShadowToast.getTextOfLatestToast());

        tap(R.id.switchIlacHatirlatma);
        assertTrue(favourites().getBoolean("ILAC_HATIRLATMA_ONOFF", false));
        tap(R.id.switchIlacAcilUyari);
        assertTrue(favourites().getBoolean("ACIL_UYARI_ONOFF", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlAcilUyariBilgiler).getVisibility());

        // The contact has a name and two numbers. Only the first number is expected to be stored.
        Contacts.people.put("7", new String[]{"Ayşe Yılmaz", "05321112233", "02125556677"});
        pickContact("7");
        assertEquals("Ayşe Yılmaz", text(R.id.txtAcilUyariIsim));
        assertEquals("05321112233", text(R.id.txtAcilUyariNumara));
        assertEquals("Ayşe Yılmaz", favourites().getString("ACIL_DURUM_KISI", null));
        assertEquals("05321112233", favourites().getString("ACIL_DURUM_TELEFON", null));
    }

    // Stored settings show when the page opens (count spinner on the stored count, contact block with its
    // contact); switching off hides the spinner and the contact block and stores false.
    @Test
    public void storedSettingsShowAndSwitchingOffStoresFalse() throws Exception {
        favourites().edit().putBoolean("FAV_DRUGS_ONOFF", true).putInt("FAV_DRUGS_COUNT", 5).putBoolean("ILAC_HATIRLATMA_ONOFF", true)
                .putBoolean("ACIL_UYARI_ONOFF", true).putString("ACIL_DURUM_KISI", "Ali").putString("ACIL_DURUM_TELEFON", "0500").commit();
        open("Eczacı", 7);
        assertEquals("Sevgili Eczacımız Hoşgeldiniz!", text(R.id.txtSettingsBilgilendirmeMesaj));
        Spinner count = main.findViewById(R.id.spinnerSikKullanilan);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The selected item is the stored count 5, compared as an Integer.
        assertEquals(5, count.getSelectedItem());
        assertTrue(((Switch) main.findViewById(R.id.switchIlacHatirlatma)).isChecked());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlAcilUyariBilgiler).getVisibility());
        assertEquals("Ali", text(R.id.txtAcilUyariIsim));
        assertEquals("0500", text(R.id.txtAcilUyariNumara));

        // Each switch is turned off by the same centre tap that turns it on.
        tap(R.id.switchSikKullanilan);
        tap(R.id.switchIlacHatirlatma);
        tap(R.id.switchIlacAcilUyari);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlAcilUyariBilgiler).getVisibility());
        assertFalse(favourites().getBoolean("FAV_DRUGS_ONOFF", true));
        assertFalse(favourites().getBoolean("ILAC_HATIRLATMA_ONOFF", true));
        assertFalse(favourites().getBoolean("ACIL_UYARI_ONOFF", true));
    }

    // A contact without a number changes the name and keeps the old number; a cancelled pick changes nothing;
    // a contact that cannot be read shows the failure message.
    @Test
    public void contactWithoutNumberKeepsTheOldNumberUnreadableContactShowsFailure() throws Exception {
        favourites().edit().putBoolean("ACIL_UYARI_ONOFF", true).putString("ACIL_DURUM_KISI", "Ali").putString("ACIL_DURUM_TELEFON", "0500").commit();
        open("Diğer", 7);
        // This contact has a name and no numbers, so the phone query returns an empty cursor.
        Contacts.people.put("8", new String[]{"Mehmet"});
        pickContact("8");
        assertEquals("Mehmet", text(R.id.txtAcilUyariIsim));
        assertEquals("0500", text(R.id.txtAcilUyariNumara));
        assertEquals("Mehmet", favourites().getString("ACIL_DURUM_KISI", null));
        assertEquals("0500", favourites().getString("ACIL_DURUM_TELEFON", null));

        main.findViewById(R.id.btnAcilUyariNoEkle).performClick();
        // A cancelled pick comes back with null data.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Mehmet", text(R.id.txtAcilUyariIsim));
        assertNull(ShadowToast.getLatestToast());

        // Id 99 is not in people, so the contact query returns null and the screen shows its
        // failure message.
        pickContact("99");
        assertEquals("Kullanıcı telefonu alınamadı!", ShadowToast.getTextOfLatestToast());
    }

    // When the SDK call fails (its server cannot be reached) the label and the stored profession stay.
    @Test
    public void settingsProfessionStaysWhenTheSdkCallFails() throws Exception {
        open("Doktor (Hekim)", 7);
        // The server is stopped after the page opens, so only the profession change fails.
        server.stop();
        main.findViewById(R.id.btnSettingsMeslekSecim).performClick();
        idle();
        choose("Eczacı", Dialog.ACTION_POSITIVE);
        drain();
        assertEquals("Meslek: Doktor (Hekim)", text(R.id.txtSettingsSecilmisMeslek));
        assertEquals("Doktor (Hekim)", main.preferences.getString("MESLEK_SECIMI", null));
        // No toast is shown on failure, and the label still shows the old profession.
        assertNull(ShadowToast.getLatestToast());
    }

    // The help page is loaded into the page's WebView, zoomable.
    @Test
    public void helpPageLoadsInItsWebView() {
        // Page 8 is YARDIM, whose content goes into webView2.
        WebView help = open("Diğer", 8).findViewById(R.id.webView2);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(help).getLastLoadDataWithBaseURL();
        assertEquals("text/html", page.mimeType);
        assertEquals("utf-8", page.encoding);
        assertTrue(page.data.contains("Acil Uyarı Sistemi"));
        assertTrue(page.data.contains("AYARLAR: Sık aranan ilaçlar listesini"));
        // Built-in zoom controls are what make the help page zoomable.
        assertTrue(help.getSettings().getBuiltInZoomControls());
    }

    /**
     * Starts the main screen (with the profession chosen at an earlier start, if any), shows the given page and lets
     * its switches settle.
     */
    private FirstClass open(String profession, int page) {
        if (profession != null) {
            // It is written to ILAC_GUNCELLEME before the screen is built, so FirstClass finds it
            // on creation and shows no dialog.
            app.getSharedPreferences("ILAC_GUNCELLEME", Context.MODE_PRIVATE).edit().putString("MESLEK_SECIMI", profession).commit();
        }
        main = Robolectric.buildActivity(FirstClass.class).setup().get();
        main.viewPager.setCurrentItem(page);
        // One second on the looper's clock lets delayed posts and the switches' animations finish
        // before the test reads the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    private SharedPreferences favourites() {
        return app.getSharedPreferences("FAVOURITE_DRUGS", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Records searches as the ARA (drug) and ETKEN (ingredient) pages do. */
    private static void search(int type, int... ids) {
        for (int id : ids) {
            // Each id is saved as its own row, so repeated ids count as repeated searches.
            DatabaseHolder.secondary.saveSearch(new DosageEntry(id, 0, type));
        }
    }

    /** Picks an item of the shown item dialog and presses one of its action buttons. */
    private static void choose(String item, int action) {
        Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
        // The first ListView inside the dialog's window holds the items.
        ListView items = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Every row whose text equals the item is clicked, and a missing item is silently
            // skipped.
            if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        // The action constants are view ids inside the dialog, so the button is found and clicked
        // like any view.
        dialog.findViewById(action).performClick();
    }

    /** A finger tap in the middle of a switch. */
    private void tap(int id) {
        View view = main.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and the centre point, so the switch sees a tap, not a
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // idle runs what the tap posted, including the switch's listener.
        idle();
    }

    /** "add number": the contacts app is asked for a contact; the test returns the given one, as that app does. */
    private void pickContact(String id) {
        main.findViewById(R.id.btnAcilUyariNoEkle).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The screen must ask for a contact with ACTION_PICK on the contacts URI, as the contacts
        // app expects.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
        idle();
    }

    /** The platform's contacts provider as far as the picked contact needs it: the contact, and its phones. */
    public static class Contacts extends ContentProvider {
        /** Contact id -> name, then its phone numbers. */
        static final Map<String, String[]> people = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Contact URIs are told apart by their path, and the last segment is the contact id.
            if (uri.getPath().startsWith("/contacts/")) {
                String[] person = people.get(uri.getLastPathSegment());
                MatrixCursor contact = new MatrixCursor(new String[]{"_id", "display_name"});
                contact.addRow(new Object[]{uri.getLastPathSegment(), person == null ? null : person[0]});
                // An unknown id gets null instead of a cursor, which makes the contact unreadable
                // to the screen.
                return person == null ? null : contact;
            }
            // Any other URI is treated as the phone query, with the contact id as the first
            // selection argument. The numbers come from index 1 onward in the data1 column.
            MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
            String[] person = people.get(args[0]);
            for (int i = 1; person != null && i < person.length; i++) {
                phones.addRow(new Object[]{person[i]});
            }
            return phones;
        }

        /**
         * Only query is used, so the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * This is a depth-first search that checks the view itself first and returns the first match
     * in child order. It returns null if nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The SDK as on a freshly installed phone, on the SDK server stand-in: MyApp starts it again (its LocalSession
     * must forget the previous test's application), the SDK asks GCM for an id, and the test gives GCM's answer, on
     * which the SDK registers the device on the server.
     */
    private static ObsalioServer registeredSdk(Application app) throws Exception {
        // LocalSession keeps a static instance bound to an application. It is cleared by
        // reflection so the SDK binds to this test's application.
        Field session = LocalSession.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        ObsalioServer server = new ObsalioServer(0, Paths.get("stubs/server/obsalio")).start();
        // All SDK endpoints point at the new server before the SDK starts, so registration goes
        // there.
        ApiUrls.apiUrl = ApiUrls.serviceUrl = ApiUrls.baseUrl = server.url();
        ApiUrls.pushApiUrl = server.url() + "/push";
        // Installing the gsf package makes the device look as if GCM is available, so the SDK asks
        // for a registration.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        // Earlier service starts are cleared so the next read returns the one onCreate starts.
        shadowOf(app).clearStartedServices();
        // The application's onCreate starts the SDK, and it asks GCM for an id first.
        app.onCreate();
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
        // The test answers as GCM would, with the id "reg-1", through the SDK's own receiver.
        new ObsalioBroadcastReceiver().onReceive(app,
                new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        // The receiver only queues ObsalioIntentService. Running it by hand sends the registration
        // to the server.
        Robolectric.buildService(ObsalioIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Registration completes on another thread, so the test polls until the SDK reports it.
        waitFor(() -> PushManager.isDeviceRegistered(app));
        return server;
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This polls every 10 ms for up to 10 s. Each pass runs the main looper so results posted
        // from background threads are applied.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the queued background tasks finish and their results reach the main thread. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Only work on SERIAL_EXECUTOR is waited for. The countDown runs after every task queued
        // there before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // idle then delivers those tasks' results on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, frame callbacks included. */
    private static void idle() {
        // Moving the looper's clock by 100 ms lets frame callbacks, which are scheduled in time,
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the frames of the drawer's slide (in a frame the drawer computes its scroll). */
    private void drawerFrames() {
        // 25 frames of 16 ms cover about 400 ms of sliding. computeScroll is called by hand
        // because no drawing pass calls it.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.drawerLayout.computeScroll();
        }
    }
}
