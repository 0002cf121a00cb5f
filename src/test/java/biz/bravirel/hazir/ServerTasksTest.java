/*
 * Runs RemoteTask, UpdateCheckTask and StatisticsTask against a local AppDataServer that serves
 * stubs/server/appdata, with FirstClass built as the real main screen. The tests check dialogs,
 * snackbar text, SharedPreferences keys, stored files and database rows. Each test opens fresh
 * databases through DatabaseHolder and marks the user as returning before the activity starts;
 * afterwards it closes and clears the static handles. Tasks are executed with an explicit URL,
 * awaited with get and followed by a main looper idle, so their results on the main thread are in
 * place before the asserts. Helpers find a shown rey dialog by its title and read the snackbar's
 * message.
 */
package biz.bravirel.hazir;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.DosageEntry;

import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.AppDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three server tasks against the app data stand-in (stubs/server), on a real main screen. The app's own
 * address (AppUtils.decodeString decodes nothing) is no URL, so the tasks the start runs fail quietly; the tests run
 * the tasks with the stand-in's address the way FirstClass and UpdateDialogBuilder run them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {
    private static final String NOTE = "Yeni ilaç bilgileri";
    private static final String UPDATE = "Bilgi Güncelle";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started fresh for every test in setUp and stopped in tearDown.
     */
    private AppDataServer server;
    /**
     * Set by start(), so each test must call start() before using it.
     */
    private FirstClass main;
    /**
     * The ILAC_GUNCELLEME preferences that the tasks read and write, and that the assertions
     * check.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Clears any handles left in DatabaseHolder's statics before init opens new ones.
        closeDatabases();
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHolder.init(app); // what SplashThread does before it opens the main screen
        prefs = app.getSharedPreferences("ILAC_GUNCELLEME", Context.MODE_PRIVATE);
        prefs.edit().putString("MESLEK_SECIMI", "Eczacı").commit(); // a returning user: no profession dialog
        server = new AppDataServer(0, Paths.get("stubs/server/appdata")).start();
    }

    @After
    public void tearDown() {
        server.stop();
        closeDatabases(); // the statics outlive the test; the next test opens its own
    }

    /**
     * The null checks cover the first run, when no handle exists yet. Nulling afterwards keeps a
     * closed handle from being reused.
     */
    private static void closeDatabases() {
        if (DatabaseHolder.primary != null) {
            DatabaseHolder.primary.close();
        }
        if (DatabaseHolder.secondary != null) {
            DatabaseHolder.secondary.close();
        }
        DatabaseHolder.primary = null;
        DatabaseHolder.secondary = null;
    }

    // The server state shows the notification and the update prompt; OKUDUM stores the notification number.
    @Test
    public void remoteStateShowsNotificationAndUpdatePrompt() throws Exception {
        start();
        // run waits for the task and then idles the main looper, so the dialogs it shows can be
        // found right away.
        run(new RemoteTask(main), server.url() + "/remote");
        // The statistic number from the /remote reply, 1 in the stub data, must be stored.
        assertEquals(1, prefs.getInt("LAST_STATISTIC_NUMBER", 0));
        assertNotNull(dialog(UPDATE));
        click(dialog(NOTE), Dialog.ACTION_POSITIVE); // OKUDUM
        assertEquals(2, prefs.getInt("LAST_NOTIFICATION_NUMBER", 0));
        assertNull(dialog(NOTE));

        // Same server state fetched again, to check that reading the notification is remembered.
        run(new RemoteTask(main), server.url() + "/remote");
        assertNull("a read notification is not shown again", dialog(NOTE));
    }

    // KAPAT keeps the notification unread; DAHA SONRA with the box ticked stops the update prompt.
    @Test
    public void closeKeepsNotificationAndDontAskAgainStopsUpdatePrompt() throws Exception {
        start();
        run(new RemoteTask(main), server.url() + "/remote");
        click(dialog(NOTE), Dialog.ACTION_NEGATIVE); // KAPAT
        Dialog update = dialog(UPDATE);
        // The box is ticked before DAHA SONRA, so that button's handler sees it and stores
        // GUNCELLE_TEKRAR_SORMA.
        update.findViewById(R.id.chkDialogHatirlatma).performClick();
        click(update, Dialog.ACTION_NEGATIVE); // DAHA SONRA
        // KAPAT writes no notification number, which is why the notification returns on the next
        // fetch.
        assertFalse(prefs.contains("LAST_NOTIFICATION_NUMBER"));
        assertTrue(prefs.getBoolean("GUNCELLE_TEKRAR_SORMA", false));

        run(new RemoteTask(main), server.url() + "/remote");
        assertNotNull("a closed notification shows again", dialog(NOTE));
        assertNull(dialog(UPDATE));
    }

    // A server that cannot be reached changes nothing.
    @Test
    public void unreachableServerChangesNothing() throws Exception {
        start();
        // Binding to port 0 and closing at once gives a loopback port with no listener, so the
        // task's connection is refused quickly rather than hanging.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        run(new RemoteTask(main), "http://127.0.0.1:" + closed.getLocalPort() + "/remote");
        assertNull(dialog(NOTE));
        assertNull(dialog(UPDATE));
        // Nothing from the remote state is stored when the fetch fails.
        assertFalse(prefs.contains("LAST_STATISTIC_NUMBER"));
    }

    // GÜNCELLE's download stores drugs, ads and images; a search then finds a new drug and the ARA tab shows the ad.
    @Test
    public void updateStoresDrugsAndAdsThatTheScreensShow() throws Exception {
        start();
        UpdateCheckTask update = new UpdateCheckTask(main);
        update.execute(server.url() + "/update/" + prefs.getInt("LAST_UPDATE_NUMBER", 0)); // as UpdateDialogBuilder builds it
        // AsyncTask runs onPreExecute inside execute on this thread, so the progress view is
        // visible before the download ends.
        assertEquals(View.VISIBLE, main.progressView.getVisibility());
        // get waits for the background work; the idle that follows runs onPostExecute, which hides
        // the progress and shows the snackbar.
        update.get(20, TimeUnit.SECONDS);
        idle();
        assertEquals(View.GONE, main.progressView.getVisibility());
        assertEquals("Bilgiler güncellendi.", snackText());
        // The update number from the stub reply, 2, replaces the default 0 used in the URL above.
        assertEquals(2, prefs.getInt("LAST_UPDATE_NUMBER", 0));
        assertTrue(new File(main.getFilesDir(), "cepilac_img/reklam_ara.png").isFile());

        final EditText search = main.findViewById(R.id.ilacara);
        search.setText("GASTROFALT");
        // The search adapter fills asynchronously from the database, so the test polls with looper
        // idles until it has rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.getAdapter().getCount() > 0;
            }
        });
        assertEquals("GASTROFALT 1 G 40 TABLET", ((biz.bravirel.hazir.model.SearchResult) search.getAdapter().getItem(0)).getName());

        // Moving to tab 1 and back, with an idle after each move, is what the test relies on for
        // the ARA page to show the ad image stored by the update.
        main.viewPager.setCurrentItem(1);
        idle();
        main.viewPager.setCurrentItem(0);
        idle();
        ImageView ad = main.findViewById(R.id.imgBackGroundAraFragment);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(ad.getDrawable());

        // A remote fetch after the update must not offer the same update again.
        run(new RemoteTask(main), server.url() + "/remote");
        assertNull("an installed update is not offered again", dialog(UPDATE));
    }

    // GÜNCELLE with the app's own address fails and says so; a reply that breaks half-way stores nothing.
    @Test
    public void failedDownloadStoresNothingAndSaysSo() throws Exception {
        start();
        run(new RemoteTask(main), server.url() + "/remote");
        click(dialog(UPDATE), Dialog.ACTION_POSITIVE); // GÜNCELLE: UpdateCheckTask with the undecoded address
        // The failing task clears the progress view when it ends, so that is the signal to read
        // the snackbar.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.progressView.getVisibility() == View.GONE;
            }
        });
        assertEquals("Güncelleme yapılamadı!", snackText());

        // Copies the stub data to a temporary folder, changing only ads.jsonl. Every ad row loses
        // its SAYFA_NO field, so the drugs and the image are served normally and the reply fails
        // at the ads. The asserts after it check that none of the earlier parts were kept.
        Path data = tmp.newFolder("appdata").toPath();
        Files.createDirectories(data.resolve("img"));
        for (String name : new String[]{"remote.json", "drugs.jsonl", "img/reklam_ara.png"}) {
            Files.copy(Paths.get("stubs/server/appdata", name), data.resolve(name));
        }
        String ad = new String(Files.readAllBytes(Paths.get("stubs/server/appdata/ads.jsonl")), StandardCharsets.UTF_8);
        Files.write(data.resolve("ads.jsonl"), ad.replace("\"SAYFA_NO\":1,", "").getBytes(StandardCharsets.UTF_8));
        AppDataServer broken = new AppDataServer(0, data).start();
        try {
            run(new UpdateCheckTask(main), broken.url() + "/update/0");
        } finally {
            broken.stop();
        }
        assertEquals("Güncelleme yapılamadı!", snackText());
        // The update number stays 0, and drug 14 from drugs.jsonl, the image folder and the
        // REKLAMLAR rows are all absent.
        assertEquals(0, prefs.getInt("LAST_UPDATE_NUMBER", 0));
        assertNull(DatabaseHolder.primary.getDrug(14));
        assertFalse(new File(main.getFilesDir(), "cepilac_img").exists());
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(DatabaseHolder.secondary.getReadableDatabase(), "REKLAMLAR"));
    }

    // The start tries to send once statistics are on and not sent today; with the stand-in's address today's
    // searches arrive and STATISTIC_DATE becomes today.
    @Test
    public void todaysSearchesAreSentOnceADay() throws Exception {
        // Two searches of id 14 without an explicit date and one of id 4 dated 01.01.2020. The
        // upload checked below has one row, id 14 with ARAMA_SAYISI 2, so identical searches are
        // merged and the dated one is left out.
        DatabaseHolder.secondary.saveSearch(new DosageEntry(14, 0, 1));
        DatabaseHolder.secondary.saveSearch(new DosageEntry(14, 0, 1));
        DatabaseHolder.secondary.saveSearch(new DosageEntry(4, 0, 2, "01.01.2020"));
        // A statistics number plus a past STATISTIC_DATE makes the start try to send.
        prefs.edit().putInt("LAST_STATISTIC_NUMBER", 1).putString("STATISTIC_DATE", "01.01.2020").commit();
        start();
        // The start's send uses the app's own address and fails. The test waits for the CEPILAC
        // log line reporting that before checking that the date was kept.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CEPILAC")) {
                    if (item.msg.startsWith("Statistics not sent")) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals("a failed send keeps the date", "01.01.2020", prefs.getString("STATISTIC_DATE", null));

        run(new StatisticsTask(main), server.url() + "/statistics");
        String today = AppUtils.dateFormat.format(Calendar.getInstance().getTime());
        assertEquals(today, prefs.getString("STATISTIC_DATE", null));
        // Only the explicit run reached the server; the start's attempt did not.
        assertEquals(1, server.statistics().size());
        JSONObject sent = new JSONObject(server.statistics().get(0));
        assertEquals(today, sent.getString("date"));
        JSONArray searches = sent.getJSONArray("searches");
        assertEquals(1, searches.length());
        JSONObject row = searches.getJSONObject(0);
        assertEquals(14, row.getInt("ARAMA_ID"));
        assertEquals(2, row.getInt("ARAMA_SAYISI"));
        assertEquals(1, row.getInt("ARAMA_TIPI"));
    }

    // A reply other than 200 leaves STATISTIC_DATE unchanged.
    @Test
    public void refusedUploadKeepsStatisticDate() throws Exception {
        start();
        // The server has no /missing route, so the reply is not 200 and no date is written.
        run(new StatisticsTask(main), server.url() + "/missing");
        assertNull(prefs.getString("STATISTIC_DATE", null));
    }

    private void start() {
        // setup drives FirstClass through create, start and resume; the idle then runs the work it
        // posted.
        main = Robolectric.buildActivity(FirstClass.class).setup().get();
        idle();
    }

    /**
     * Runs every task queued on the main looper, such as onPostExecute and click handlers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * get throws after 20 seconds if the task has not ended, failing the test. The idle then runs
     * onPostExecute, which the main looper holds until idled.
     */
    private static void run(AsyncTask<String, ?, ?> task, String url) throws Exception {
        task.execute(url);
        task.get(20, TimeUnit.SECONDS);
        idle();
    }

    /**
     * Checks the condition first, then idles and sleeps 20 ms between checks. It fails with "timed
     * out" once 10 seconds pass.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** The shown rey dialog with this title, or null. */
    private Dialog dialog(String title) {
        // Only rey DialogFragments count. A dialog that is dismissed or hidden is skipped, so a
        // closed dialog reads as absent.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.rey.material.app.DialogFragment) {
                Dialog d = (Dialog) ((com.rey.material.app.DialogFragment) f).getDialog();
                if (d != null && d.isShowing() && title.equals(((TextView) d.findViewById(Dialog.TITLE)).getText().toString())) {
                    return d;
                }
            }
        }
        return null;
    }

    private static void click(Dialog dialog, int action) {
        // Dialog.ACTION_POSITIVE and ACTION_NEGATIVE are view ids in the dialog, so the button is
        // clicked as a user would. The idle lets its handler and the dismissal run.
        dialog.findViewById(action).performClick();
        idle();
    }

    private String snackText() {
        ViewGroup bar = main.snackBar;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Button is a TextView subclass, so it is excluded to skip the snackbar's action and
            // return the first plain TextView, the message. Returns null when there is none.
            if (bar.getChildAt(i) instanceof TextView && !(bar.getChildAt(i) instanceof android.widget.Button)) {
                return ((TextView) bar.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }
}
