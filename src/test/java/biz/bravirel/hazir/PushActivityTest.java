/*
 * Runs PushActivity under a Robolectric application that resets the SDK, starts a local
 * ObsalioServer and registers a Google services package before MyApp starts. This lets the SDK's
 * push path run end to end. The first test sends a GCM RECEIVE broadcast to
 * ObsalioBroadcastReceiver and runs the service it starts. It then taps the resulting notification
 * and checks two things: the WebView gets the server's HTML, and a nm:PushReadEvent naming the
 * push id reaches the server. The second test opens PushActivity with no push and expects Splash
 * plus finish. The server is static because the application creates it, while tearDown and read()
 * use it.
 */
package biz.bravirel.hazir;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obsalio.mobile.ApiUrls;
import com.obsalio.mobile.ObsalioBroadcastReceiver;
import com.obsalio.mobile.ObsalioIntentService;
import com.obsalio.mobile.SdkTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import standin.ObsalioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rich push's notification opens PushActivity, which shows the push's HTML from the SDK stand-in and
 * reports the push read; opened without a push it opens the app. The test plays GCM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushActivityTest.DeviceWithGcm.class)
public class PushActivityTest {
    /**
     * Assigned in DeviceWithGcm.onCreate each time Robolectric creates the application for a test.
     * The tests, tearDown and read() all read it.
     */
    private static ObsalioServer server;

    /** A device with Google services (gsf) that a push can reach; a fresh SDK talks to the stand-in. Then MyApp runs. */
    public static class DeviceWithGcm extends TestMyApp {
        /**
         * The reset, the server and the URLs must all be in place before super.onCreate, because
         * MyApp's start is what brings up the SDK, and the SDK keeps the URLs it finds then.
         */
        @Override
        public void onCreate() {
            try {
                SdkTestBase.resetSdk();
                server = new ObsalioServer(0, Paths.get("stubs/server/obsalio")).start();
            } catch (Exception e) {
                // Any failure here stops application creation, so each test fails outright instead
                // of running with no server.
                throw new AssertionError(e);
            }
            ApiUrls.apiUrl = ApiUrls.serviceUrl = ApiUrls.baseUrl = server.url(); // kept by the SDK's init
            // Push requests get their own base URL on the same server under /push; events go to
            // the plain server URL.
            ApiUrls.pushApiUrl = server.url() + "/push";
            // A bare PackageInfo with only the package name is enough for the package manager
            // shadow to report com.google.android.gsf as installed.
            PackageInfo gsf = new PackageInfo();
            gsf.packageName = "com.google.android.gsf";
            shadowOf(getPackageManager()).installPackage(gsf);
            super.onCreate();
        }
    }

    @After
    public void tearDown() throws Exception {
        CountDownLatch drained = new CountDownLatch(1); // the SDK's queued requests end before their server
        // SERIAL_EXECUTOR runs tasks one at a time in submit order, so this countDown only runs
        // after every AsyncTask queued before it has ended. Stopping the server earlier would cut
        // those requests off.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        SdkTestBase.waitFor("the SDK's background tasks", () -> drained.getCount() == 0);
        server.stop();
        // Reset after stopping so that the next test's application builds a fresh SDK.
        SdkTestBase.resetSdk();
    }

    @Test
    public void richPushNotificationShowsHtmlAndReportsRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The id n1 set here is the one the read event must carry at the end of the test.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("obsalio_pushId", "n1")
                .putExtra("obsalio_push_type", "RICH").putExtra("obsalio_push_data", "Yeni ilaç bilgileri");
        // Clearing first makes getNextStartedService below return the service the receiver starts,
        // not the registration request.
        shadowOf(app).clearStartedServices(); // MyApp's GCM registration request
        new ObsalioBroadcastReceiver().onReceive(app, push); // GCM's broadcast; the receiver starts the SDK's service
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObsalioIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself. The test builds
        // ObsalioIntentService with the captured intent and delivers one start command with flags
        // 0 and start id 1.
        Robolectric.buildService(ObsalioIntentService.class, started).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The service posts the notification asynchronously, so the test polls until the manager
        // shadow holds one.
        SdkTestBase.waitFor("the push notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);

        Intent opens = shadowOf(n.contentIntent).getSavedIntent(); // the user taps the notification
        assertEquals(PushActivity.class.getName(), opens.getComponent().getClassName());
        // setup drives the activity through create, start and resume with the intent the
        // notification's PendingIntent saved.
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, opens).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1); // added over push_page
        // The HTML is fetched asynchronously, so the test polls until loadDataWithBaseURL has been
        // called.
        SdkTestBase.waitFor("the push HTML", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The expected heading differs from the obsalio_push_data text, so a match shows the page
        // came from the server's HTML and not from the extra.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Yeni ilaçlar</h1>"));
        assertFalse(activity.isFinishing());
        // The read report is sent in the background and may arrive after the page is shown.
        SdkTestBase.waitFor("nm:PushReadEvent", () -> read() != null);
        // The body is a JSON event whose data.pushIdList[0] must equal the obsalio_pushId extra.
        assertEquals("n1", new JSONObject(read()).getJSONObject("data").getJSONArray("pushIdList").getString(0));
    }

    @Test
    public void withoutPushOpensSplashAndFinishes() {
        // No intent is given, so the activity sees no push extras.
        ActivityController<PushActivity> push = Robolectric.buildActivity(PushActivity.class).setup();
        Intent next = shadowOf(push.get()).getNextStartedActivity();
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        assertTrue(push.get().isFinishing());
    }

    /** The body of the nm:PushReadEvent the stand-in received, or null. */
    private String read() {
        // Iterates under the list's own monitor, so a writer that synchronizes on the same list
        // cannot change it mid-loop.
        synchronized (server.events()) {
            for (String body : server.events()) {
                // The quotes make the match a whole JSON string, so a longer event name that
                // contains this one does not count. The first matching body wins.
                if (body.contains("\"nm:PushReadEvent\"")) {
                    return body;
                }
            }
        }
        return null;
    }
}
