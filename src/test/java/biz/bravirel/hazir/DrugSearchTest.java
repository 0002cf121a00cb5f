/*
 * Robolectric tests that drive the drug search screens FirstClass, Description and DrugsFromEnd
 * through their views, against the databases DatabaseHolder opens and a local ObsalioServer that
 * collects the analytics events the screens send. setUp points every ApiUrls endpoint at that
 * server, reopens both databases and stores a profession, so each test starts from the same state;
 * tearDown stops the server and closes the databases. Each test seeds SharedPreferences, opens a
 * screen and acts through helpers that imitate the user (type, pick, enter, startScan). It then
 * reads back started intents, adapter contents, preferences and the BEN_KIMIM table. Nothing
 * advances the main looper on its own, so the helpers run it explicitly after every step.
 */
package biz.bravirel.hazir;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.NamedCode;
import biz.bravirel.hazir.model.SearchResult;

import com.obsalio.mobile.ApiUrls;
import com.rey.material.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ObsalioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** ARA, ENDIKASYON, ETKEN, BARKOD, FAVORILER from FirstClass's tabs; Description; DrugsFromEnd. */
@RunWith(RobolectricTestRunner.class)
public class DrugSearchTest {

    /**
     * These are drug labels exactly as the suggestion and listing adapters return them, plus the
     * error label the indication field shows. Tests compare adapter contents against them in
     * order, so a renamed drug or changed sort order fails the list assertions.
     */
    private static final String FAMODIN = "FAMODIN 40 MG 14 FILM TABLET", FAMOSIL = "FAMOSIL 20 MG 28 FILM TABLET",
            FLEXIBU = "FLEXIBU 400 MG 20 FILM TABLET", ULSERAL = "ULSERAL 1 G 20 TABLET",
            SUKRANEX = "SUKRANEX 1 G/5 ML ORAL SUSPANSIYON 200 ML", GASTROFAT = "GASTROFAT 1 G 30 TABLET",
            PANTOGAS = "PANTOGAS 20 MG 28 ENTERIK TABLET", ERROR = "En az 3 harf girmelisiniz!";

    /**
     * A new server is started in every setUp and stopped in tearDown. awaitEvent reads the event
     * bodies it has received.
     */
    private ObsalioServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, so the URL must come from server.url() after
        // start. The server answers from the files under stubs/server/obsalio.
        server = new ObsalioServer(0, Paths.get("stubs/server/obsalio")).start();
        // All SDK endpoints point at this server, so the search events the screens send arrive
        // where awaitEvent can see them. The push URL gets its own path below the same base.
        ApiUrls.baseUrl = ApiUrls.apiUrl = ApiUrls.serviceUrl = server.url();
        ApiUrls.pushApiUrl = server.url() + "/push";
        // The holders are static and outlive a test. They are cleared so init starts from nothing,
        // not from the previous test's objects that tearDown closed.
        DatabaseHolder.primary = null;
        DatabaseHolder.secondary = null;
        DatabaseHolder.init(RuntimeEnvironment.getApplication()); // SplashThread's part
        // The profession is stored as if it had been chosen at an earlier start. The event keys
        // awaited below, such as "Medicine by Eczacı", carry this value.
        prefs("ILAC_GUNCELLEME").edit().putString("MESLEK_SECIMI", "Eczacı").commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // Both databases must be closed because setUp's init opens them again for the next test.
        DatabaseHolder.primary.close();
        DatabaseHolder.secondary.close();
    }

    // Typed text offers drug names; the pick opens Description, records the search, sends the event, joins the list.
    @Test
    public void araPickOpensDescriptionRecordsSearchAndSendsEvent() throws Exception {
        // The frequent list is on with room for seven and DRUGS unset, so this pick starts an
        // empty list.
        frequentList(7, null);
        FirstClass main = openMain();
        ListView offered = type(main, R.id.ilacara, "famo");
        assertEquals(Arrays.asList(FAMODIN, FAMOSIL), names(offered.getAdapter()));
        // Position 1 is FAMOSIL. The following asserts show its drug id is 5.
        pick(offered, 1);

        assertEquals(5, opened(main, Description.class).getIntExtra("id", 0));
        // searches formats rows as id:type, so "5:1" is drug 5 recorded with type 1.
        assertEquals(Arrays.asList("5:1"), searches());
        assertEquals(FAMOSIL, awaitEvent("Medicine by Eczacı").getJSONObject("data").getString("medicineName"));
        // The frequent list is stored as drug ids joined by "#". A single pick leaves just "5".
        assertEquals("5", prefs("FAVOURITE_DRUGS").getString("DRUGS", null));
        assertEquals(Arrays.asList(FAMOSIL), names(((ListView) main.findViewById(R.id.lvFavouriteDrugs)).getAdapter()));
    }

    // Frequently-used list rules: a drug already listed keeps the list (it was stored as "" and crashed); barcode tokens become
    // codes; the newest goes first, seven are kept, FAV_DRUGS_COUNT are shown.
    @Test
    public void frequentListKeepsListedDrugNewestFirstAtMostSeven() throws Exception {
        // Seven tokens are stored, and the second is a barcode, not an id. Only the first three
        // (ids 1, 2 and 3) are shown because the count is 3.
        frequentList(3, "1#8699002000143#3#4#5#6#7");
        FirstClass main = openMain();
        ListView shown = main.findViewById(R.id.lvFavouriteDrugs);
        assertEquals(Arrays.asList(ULSERAL, SUKRANEX, GASTROFAT), names(shown.getAdapter()));

        // FAMOSIL (id 5) is already listed, so the order stays the same. Saving still rewrites the
        // barcode token as id 2.
        pick(type(main, R.id.ilacara, "famo"), 1);
        assertEquals("1#2#3#4#5#6#7", prefs("FAVOURITE_DRUGS").getString("DRUGS", null));
        // FLEXIBU is id 10. It goes first and the list is cut back to seven tokens, which drops
        // the last one, 7.
        pick(type(main, R.id.ilacara, "flex"), 0);
        assertEquals("10#1#2#3#4#5#6", prefs("FAVOURITE_DRUGS").getString("DRUGS", null));
        // This is the same ListView fetched before the picks, so its adapter has been refreshed in
        // place with the new order, still limited to three.
        assertEquals(Arrays.asList(FLEXIBU, ULSERAL, SUKRANEX), names(shown.getAdapter()));
    }

    // Picks into an empty list pile up (the second pick used to drop the first); with the list off nothing is kept.
    @Test
    public void picksIntoEmptyListPileUpAndOffKeepsNothing() throws Exception {
        frequentList(7, null);
        FirstClass main = openMain();
        // Position 0 of the "famo" suggestions is FAMODIN, id 4.
        pick(type(main, R.id.ilacara, "famo"), 0);
        pick(type(main, R.id.ilacara, "flex"), 0);
        // Newest first: FLEXIBU's 10 comes before FAMODIN's 4, and neither pick replaced the
        // other.
        assertEquals("10#4", prefs("FAVOURITE_DRUGS").getString("DRUGS", null));

        // Clearing the file also removes FAV_DRUGS_ONOFF, which turns the frequent list off for
        // the rest of the test.
        prefs("FAVOURITE_DRUGS").edit().clear().commit();
        // A new FirstClass is opened so it reads the cleared preferences, not the state the first
        // instance loaded.
        main = openMain();
        pick(type(main, R.id.ilacara, "famo"), 0);
        assertEquals(View.GONE, main.findViewById(R.id.lvFavouriteDrugs).getVisibility());
        assertNull(prefs("FAVOURITE_DRUGS").getString("DRUGS", null));
        // With the list off, the pick still opens Description for FAMODIN.
        assertEquals(4, opened(main, Description.class).getIntExtra("id", 0));
    }

    // "mide" with the button opens DrugsFromEnd listing the drugs whose indication contains it.
    @Test
    public void endikasyonButtonListsDrugsByIndication() throws Exception {
        FirstClass main = openMain();
        ((EditText) main.findViewById(R.id.endikasyon)).setText("mide");
        // bulIlac is the button that runs the indication search on the field's text.
        main.findViewById(R.id.bulIlac).performClick();

        Intent list = opened(main, DrugsFromEnd.class);
        assertEquals("mide", list.getStringExtra("endikasyon"));
        // These are the seven drugs whose indication contains "mide", in the order DrugsFromEnd's
        // adapter lists them.
        assertEquals(Arrays.asList(FAMODIN, FAMOSIL, GASTROFAT, PANTOGAS, "PANTOLEX 40 MG 14 ENTERIK TABLET", SUKRANEX,
                ULSERAL), names(listed(list).getListView().getAdapter()));
    }

    // Indication search rules: under three letters (Enter or button) shows the error on the field and opens nothing; focusing the
    // field clears it; Enter with enough letters searches once per press.
    @Test
    public void endikasyonNeedsThreeLetters() throws Exception {
        FirstClass main = openMain();
        EditText field = main.findViewById(R.id.endikasyon);
        // The field is focused first so the Enter key sent through the activity reaches it.
        field.requestFocus();
        field.setText("ab");
        // "ab" has two letters, one short of the minimum of three.
        enter(main);
        assertEquals(Arrays.asList(ERROR), shownTexts(field));
        field.requestFocus();
        assertEquals(Arrays.asList(), shownTexts(field));
        main.findViewById(R.id.bulIlac).performClick();
        // The button applies the same three-letter check as Enter and shows the error again.
        assertEquals(Arrays.asList(ERROR), shownTexts(field));
        // Neither Enter nor the button started an activity, so the queue of started activities is
        // still empty.
        assertNull(shadowOf(main).getNextStartedActivity());

        field.setText("mide");
        enter(main);
        // Both the key-down and the key-up of one press reached the screen.
        assertEquals("mide", opened(main, DrugsFromEnd.class).getStringExtra("endikasyon"));
        // A second empty read after one DrugsFromEnd start shows the press opened exactly one
        // list.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // "sukral" offers SUKRALFAT; the pick lists its drugs, records the search (type 2) and sends the event.
    @Test
    public void etkenPickListsIngredientDrugs() throws Exception {
        FirstClass main = openMain();
        // Page 2 of the pager is ETKEN, which holds the etken field.
        tab(main, 2);
        ListView offered = type(main, R.id.etken, "sukral");
        assertEquals(Arrays.asList("SUKRALFAT"), names(offered.getAdapter()));
        pick(offered, 0);

        Intent list = opened(main, DrugsFromEnd.class);
        // SUKRALFAT's ingredient id is 1 and is passed as the "etken" extra. The recorded search
        // "1:2" uses the same id with type 2.
        assertEquals(1, list.getIntExtra("etken", 0));
        assertEquals(Arrays.asList(GASTROFAT, SUKRANEX, ULSERAL), names(listed(list).getListView().getAdapter()));
        assertEquals(Arrays.asList("1:2"), searches());
        assertEquals("SUKRALFAT", awaitEvent("Etken by Eczacı").getJSONObject("data").getString("etkenName"));
    }

    // A tap starts the scanner app through IntentIntegrator; the scan result lists the scanned drug.
    @Test
    public void barkodScanListsScannedDrug() throws Exception {
        FirstClass main = openMain();
        Intent scan = startScan(main);
        // The extras are the ones a zxing scan returns. The screen turns the barcode into a
        // DrugsFromEnd search.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "8699001000076").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));

        Intent list = opened(main, DrugsFromEnd.class);
        assertEquals("8699001000076", list.getStringExtra("barkod"));
        // This barcode belongs to ULSERAL, whose Description page shows the same barcode.
        assertEquals(Arrays.asList(ULSERAL), names(listed(list).getListView().getAdapter()));
    }

    @Test
    public void cancelledScanOpensNothing() throws Exception {
        FirstClass main = openMain();
        // A cancelled result comes with an empty intent and must start nothing.
        shadowOf(main).receiveResult(startScan(main), Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // A drug starred in Description is listed on FAVORILER; a tap opens its Description.
    @Test
    public void favorilerListsStarredDrug() throws Exception {
        // The star is set before FirstClass opens, so the FAVORILER page builds its list from the
        // stored value.
        describe(3).findViewById(R.id.imgviewFavori).performClick();
        FirstClass main = openMain();
        ListView list = favoriler(main);
        assertEquals(Arrays.asList(GASTROFAT), names(list.getAdapter()));
        // performItemClick with a null view fires the list's item listener for position 0, as a
        // tap would.
        list.performItemClick(null, 0, 0);
        assertEquals(3, opened(main, Description.class).getIntExtra("id", 0));
    }

    // Tokens stored as barcodes are listed and rewritten as drug codes (the rewrite wrote the same tokens back);
    // unknown tokens are left out of the list but kept.
    @Test
    public void favorilerRewritesBarcodesAsCodes() throws Exception {
        // The first token is ULSERAL's barcode, 4 is FAMODIN's id, and 99 matches no drug.
        prefs("FAVOURITES").edit().putString("FAVORILER", "8699001000076#4#99").commit();
        assertEquals(Arrays.asList(ULSERAL, FAMODIN), names(favoriler(openMain()).getAdapter()));
        // The barcode is replaced by id 1 and the list keeps its order. The unknown 99 stays in
        // place even though it was not listed.
        assertEquals("1#4#99", prefs("FAVOURITES").getString("FAVORILER", null));
    }

    // Details of drug 1; the star toggles the favourite and survives reopening; an equivalent opens its own page.
    @Test
    public void descriptionShowsDrugStarsItAndOpensEquivalent() {
        Description page = describe(1);
        assertEquals(ULSERAL, text(page, R.id.txtIlacAdi));
        assertEquals("Barkod : 8699001000076", text(page, R.id.txtdescbarkod));
        assertEquals("Fiyat : 18.42 TL", text(page, R.id.txtdescfiyat));
        assertEquals("Etken Madde : SUKRALFAT", text(page, R.id.txtetkenMadde));
        assertEquals("Ege Farma İlaç San. ve Tic. A.Ş.", text(page, R.id.txtfirmaAdi));
        // Each "<tr class=" opens one detail row that Description writes into its WebView.
        // Splitting yields one more piece than there are rows, so one is subtracted; drug 1 has
        // eight rows.
        assertEquals(8, html(page).split("<tr class=").length - 1);
        assertTrue(html(page).contains("Endikasyon : Duodenum ülseri"));

        // Drug 1 is not in FAVORILER, so the star starts as bosstar. One click turns it into
        // dolustar.
        assertEquals(R.drawable.bosstar, star(page));
        page.findViewById(R.id.imgviewFavori).performClick();
        assertEquals(R.drawable.dolustar, star(page));
        // A new Description for the same id shows dolustar too, so the click stored the favourite
        // and did not only change the view.
        assertEquals(R.drawable.dolustar, star(describe(1)));

        ExpandableListView equivalents = page.findViewById(R.id.expandableListView1);
        // Flat position 0 is the group header. Clicking it expands the group so its children get
        // flat positions 1 and up.
        equivalents.performItemClick(null, 0, 0); // the group opens
        List<String> children = new ArrayList<>();
        for (int i = 0; i < equivalents.getExpandableListAdapter().getChildrenCount(0); i++) {
            children.add(((SearchResult) equivalents.getExpandableListAdapter().getChild(0, i)).getName());
        }
        // The equivalents are the other two SUKRALFAT drugs, GASTROFAT and SUKRANEX.
        assertEquals(Arrays.asList(GASTROFAT, SUKRANEX), children);
        // With the group expanded, flat position 2 is its second child, SUKRANEX, whose id is 2.
        equivalents.performItemClick(null, 2, 0);
        assertEquals(2, opened(page, Description.class).getIntExtra("id", 0));
    }

    // Description rules: favourites match whole tokens, the star removes only its own token; an unknown id shows the
    // not-found text and no star, and its firm row opens nothing.
    @Test
    public void starMatchesWholeTokensAndUnknownDrugShowsNotFound() {
        // Both ids contain the digit 1, so drug 1 would look starred if favourites matched by
        // substring.
        prefs("FAVOURITES").edit().putString("FAVORILER", "10#11").commit();
        Description page = describe(1);
        assertEquals(R.drawable.bosstar, star(page));
        page.findViewById(R.id.imgviewFavori).performClick();
        // Starring appends the id at the end, joined with "#".
        assertEquals("10#11#1", prefs("FAVOURITES").getString("FAVORILER", null));
        page.findViewById(R.id.imgviewFavori).performClick();
        assertEquals(R.drawable.bosstar, star(page));
        // Unstarring removes the single token "1" and leaves "10" and "11" untouched.
        assertEquals("10#11", prefs("FAVOURITES").getString("FAVORILER", null));

        // No drug has id 999.
        Description unknown = describe(999);
        assertTrue(html(unknown).contains("Kayıt bulunamadı"));
        assertFalse(html(unknown).contains("<tr class="));
        assertEquals(View.GONE, unknown.findViewById(R.id.imgviewFavori).getVisibility());
        // With no drug loaded there is no firm id, so the firm row starts nothing.
        unknown.findViewById(R.id.layoutFirma).performClick();
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    // Description's firm row lists the firm's drugs (searched off the main thread); a tap opens that drug.
    @Test
    public void firmListOpensTappedDrug() throws Exception {
        Description page = describe(1);
        page.findViewById(R.id.layoutFirma).performClick();
        Intent firm = opened(page, DrugsFromEnd.class);
        // ULSERAL's firm has id 1 and is passed as the "firma" extra.
        assertEquals(1, firm.getIntExtra("firma", 0));

        DrugsFromEnd list = listed(firm);
        ListView rows = list.getListView();
        assertEquals(Arrays.asList(FAMODIN, FLEXIBU, "MOKSIPEN 500 MG 16 KAPSUL", PANTOGAS, ULSERAL), names(rows.getAdapter()));
        // Row 2 is MOKSIPEN, id 13. The real row view from the adapter is passed along with its
        // position.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertEquals(13, opened(list, Description.class).getIntExtra("id", 0));
    }

    // Drug list rules: no match (indication, barcode) leaves an empty list without a crash.
    @Test
    public void noMatchShowsEmptyList() throws Exception {
        Intent base = new Intent(RuntimeEnvironment.getApplication(), DrugsFromEnd.class);
        // Each intent copies the base and adds one search extra. Neither "zzz" nor this barcode
        // matches a drug.
        for (Intent search : new Intent[]{new Intent(base).putExtra("endikasyon", "zzz"), new Intent(base).putExtra("barkod", "8690000000000")}) {
            DrugsFromEnd list = listed(search);
            assertEquals(Arrays.asList(), names(list.getListView().getAdapter()));
            // The screen stays open on an empty result instead of finishing.
            assertFalse(list.isFinishing());
        }
    }

    // ---- the host's and the user's part

    /** FirstClass shown as the window manager shows it: visible, with window focus. */
    private static FirstClass openMain() {
        // setup runs create, start and resume, but leaves the window without focus and the decor
        // view without app visibility. Both are given as on a real device, and idle then runs
        // whatever that posts.
        ActivityController<FirstClass> controller = Robolectric.buildActivity(FirstClass.class).setup().windowFocusChanged(true);
        controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return controller.get();
    }

    private static void tab(FirstClass main, int index) {
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(index);
        idle();
    }

    private static ListView favoriler(FirstClass main) {
        // Page 4 of the pager is FAVORILER.
        tab(main, 4);
        return main.findViewById(R.id.listFavoriler);
    }

    /** With a scanner app installed, the BARKOD area is tapped; returns the scan request, checked. */
    private static Intent startScan(FirstClass main) throws Exception {
        // The scanner activity is registered with a filter for the SCAN action in the default
        // category, so the implicit SCAN intent resolves to an installed activity.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        // Page 3 of the pager is BARKOD, which holds lyBarkod.
        tab(main, 3);
        main.findViewById(R.id.lyBarkod).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals("com.google.zxing.client.android", scan.intent.getPackage());
        // This request code is the one the scan result is delivered under when receiveResult later
        // matches it to this intent.
        assertEquals(49374, scan.requestCode);
        // The scan intent also sits at the head of the plain started-activity queue. Popping it
        // here keeps opened from mistaking it for the DrugsFromEnd start that follows the result.
        assertEquals(scan.intent, shadowOf(main).getNextStartedActivity());
        return scan.intent;
    }

    /** The user focuses the field and types; returns the drop-down list once it is shown. */
    private static ListView type(Activity activity, int fieldId, String text) throws Exception {
        EditText field = activity.findViewById(fieldId);
        field.requestFocus();
        field.setText(text);
        // setText does not show the suggestions at once, so this polls every 20 ms for up to 10 s,
        // running the main looper on each pass until the popup shows.
        for (long end = System.currentTimeMillis() + 10000; !field.isPopupShowing(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("no suggestions for " + text);
            idle();
        }
        // The most recently created ListPopupWindow is taken to be this field's drop-down.
        return ShadowListPopupWindow.getLatestListPopupWindow().getListView();
    }

    private static void pick(ListView offered, int position) {
        // A real row view from the adapter is passed, and the position is also used as the row id,
        // as a tap on that row would report.
        offered.performItemClick(offered.getAdapter().getView(position, null, offered), position, position);
        idle();
    }

    private static void enter(Activity activity) {
        // A full press is a down and an up event. endikasyonNeedsThreeLetters relies on one search
        // per such pair.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Texts the field's own label views show (not its input). */
    static List<String> shownTexts(EditText field) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < field.getChildCount(); i++) {
            View child = field.getChildAt(i);
            // Hidden and empty label views are skipped, so a cleared error does not appear as an
            // empty string.
            if (child instanceof TextView && !(child instanceof android.widget.EditText) && child.isShown()
                    && ((TextView) child).getText().length() > 0) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }

    private static Description describe(int id) {
        Intent show = new Intent(RuntimeEnvironment.getApplication(), Description.class).putExtra("id", id);
        // setup runs the whole start-up synchronously, so the page's views are filled when this
        // returns.
        return Robolectric.buildActivity(Description.class, show).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String html(Activity page) {
        // This is the last HTML that Description passed to loadDataWithBaseURL on webView1.
        return shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
    }

    private static int star(Activity page) {
        // The star's drawable is identified by the resource id it was created from, so the result
        // can be compared with R.drawable values.
        return shadowOf(((ImageView) page.findViewById(R.id.imgviewFavori)).getDrawable()).getCreatedFromResId();
    }

    private static Intent opened(Activity from, Class<?> screen) {
        // Each call pops one intent from the queue of started activities, so consecutive calls see
        // consecutive starts. A null here means nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Runs DrugsFromEnd and waits for its search task and showItems. */
    private static DrugsFromEnd listed(Intent intent) throws Exception {
        // The search task is queued during setup. Its result reaches the adapter only after the
        // task finishes and the main looper runs.
        DrugsFromEnd screen = Robolectric.buildActivity(DrugsFromEnd.class, intent).setup().get();
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in the order they are queued. This countDown
        // therefore runs only after the search task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // idle delivers the finished task's result on the main thread, so showItems has filled the
        // list when this returns.
        idle();
        return screen;
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // A null adapter gives an empty list, which is how the no-match cases compare.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Suggestion adapters hold NamedCode items and listing adapters hold SearchResult, so
            // each is read through its own accessor.
            names.add(item instanceof NamedCode ? ((NamedCode) item).getLabel() : ((SearchResult) item).getName());
        }
        return names;
    }

    /** BEN_KIMIM rows as "ARAMA_ID:ARAMA_TIPI". */
    private static List<String> searches() {
        List<String> rows = new ArrayList<>();
        // The recorded searches are read straight from the secondary database. try-with-resources
        // closes the cursor even if an assert fails.
        try (Cursor c = DatabaseHolder.secondary.getReadableDatabase().rawQuery("SELECT ARAMA_ID, ARAMA_TIPI FROM BEN_KIMIM", null)) {
            while (c.moveToNext()) rows.add(c.getInt(0) + ":" + c.getInt(1));
        }
        return rows;
    }

    private JSONObject awaitEvent(String key) throws Exception {
        // The event may be sent only after posted work runs, so this polls for up to 10 s and runs
        // the main looper on each pass.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            // The lock on the events list keeps iteration from clashing with additions made while
            // the test reads.
            synchronized (server.events()) {
                for (String body : server.events()) {
                    // The first body whose "et" field equals the key is returned, freshly parsed.
                    if (new JSONObject(body).optString("et").equals(key)) return new JSONObject(body);
                }
            }
        }
        throw new AssertionError("no event " + key);
    }

    private static void frequentList(int count, String drugs) {
        // Passing a null drugs value through putString leaves DRUGS unset, which gives an empty
        // list.
        prefs("FAVOURITE_DRUGS").edit().putBoolean("FAV_DRUGS_ONOFF", true).putInt("FAV_DRUGS_COUNT", count)
                .putString("DRUGS", drugs).commit();
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE, the mode the screens read these files with.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static void idle() {
        // This runs only the tasks due now on the main looper and does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
