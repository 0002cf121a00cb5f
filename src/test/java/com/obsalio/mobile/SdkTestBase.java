/*
 * Gives every SDK test class the same start and end. Before each test, freshSdk clears the SDK's
 * static state, starts ObsalioServer on a free loopback port and points ApiUrls at it. After each
 * test, stopServer waits for queued background work, stops the server and clears the statics
 * again. Tests drive the SDK through init and gcm and observe it through waitFor, awaitEvent and
 * received, which poll while idling the main looper because the SDK answers on other threads.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.ObsalioServer;

/**
 * Shared set-up of the SDK tests: a fresh SDK (its statics cleared), the SDK server stand-in on a
 * loopback port with ApiUrls pointed at it, the permissions the SDK checks, and a GCM service
 * package (com.google.android.gsf) on the device. GCM itself is played by the tests: they hand
 * its intents to ObsalioBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkTestBase {

    static final String KEY = "test-api-key";
    static final String SENDER = "sender-1";

    Application app;
    ObsalioServer server;
    /**
     * Restored after each test, because the crash tests install their own handler and init may
     * replace it.
     */
    private Thread.UncaughtExceptionHandler originalHandler;

    /** Records what the SDK answers to a ResultCallback. */
    static final class Answer extends ResultCallback {
        /**
         * These fields are volatile because the callbacks can run on another thread while waitFor
         * polls done on the test thread. done is written last, so a reader that sees it set also
         * sees result or error.
         */
        volatile boolean done;
        volatile Object result;
        volatile ObsalioException error;

        @Override
        public void onSuccess(Object result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(ObsalioException exception) {
            error = exception;
            done = true;
        }
    }

    @Before
    public void freshSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        resetSdk();

        // Port 0 lets the server bind any free port, and server.url() reports the one it used.
        server = new ObsalioServer(0, Paths.get("stubs/server/obsalio")).start();
        ApiUrls.apiUrl = ApiUrls.serviceUrl = ApiUrls.baseUrl = server.url();
        ApiUrls.pushApiUrl = server.url() + "/push";

        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        // nextGcmRequest checks that GCM requests are addressed to this package, so the package
        // has to exist on the device.
        shadowOf(app.getPackageManager()).installPackage(gsf);
    }

    @After
    public void stopServer() throws Exception {
        // let the SDK's queued requests finish before their server goes away
        CountDownLatch drained = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time and in order, so this countDown runs only
        // after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        waitFor("the SDK's background tasks", () -> drained.getCount() == 0);
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        resetSdk(); // leave the SDK as a new process finds it, for the tests that come next
    }

    public static void resetSdk() throws Exception {
        clear(LocalSession.class, "instance");
        clear(SdkBootstrap.class, "appContext", "sdkState", "pendingApiKey");
        clear(ObsalioEvent.class, "sender", "handler");
        clear(SessionManager.class, "instance");
        clear(PopupService.class, "instance", "enabled", "pendingEnable", "listener");
        // clear only sets booleans to false, so this flag is set back to true here by hand.
        PopupService.initialFetch = true;
        // The map is emptied rather than nulled, so it stays usable for the next test.
        PopupService.popupsByEvent.clear();
        clear(PushManager.class, "customFields", "activityClass", "location", "currentPush", "senderId",
                "pendingPushJson", "overrideTags", "segmentTags");
        clear(ObsalioIntentService.class, "sip", "background", "wakeLock", "pushId", "pushType", "pushData");
        clear(ObsalioActivity.class, "webView");
        AppConfig.instance = new AppConfig();
        new SdkConfigBuilder("").build();
        ApiUrls.apiUrl = ApiUrls.serviceUrl = ApiUrls.baseUrl = ApiUrls.pushApiUrl = null;
    }

    private static void clear(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // Booleans get false and every other field gets null; a listed field of any other
            // primitive type would make Field.set throw IllegalArgumentException.
            field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
        }
    }

    /** SdkBootstrap.init as the app calls it; waits for the init callback and returns its answer. */
    Answer init(SdkConfig config) {
        Answer answer = new Answer();
        // The callback may arrive on another thread, so the answer is waited for with waitFor.
        SdkBootstrap.init(app, config, answer);
        return await(answer);
    }

    static Answer await(Answer answer) {
        waitFor("SDK callback", () -> answer.done);
        return answer;
    }

    /** Runs the main looper until the condition holds (background tasks run on their own threads); at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses nanoTime, which wall-clock changes do not affect.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            // Running the main looper's queued work lets the callbacks the SDK posted to the main
            // thread happen; without it, conditions set there would never become true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first event named eventKey the stand-in received, or null. */
    JSONObject received(String eventKey) {
        // Iterates under the list's own lock, so the scan does not interleave with writers that
        // take the same lock.
        synchronized (server.events()) {
            for (String body : server.events()) {
                JSONObject event = json(body);
                // optString gives an empty string for bodies without et, so those bodies never
                // match a non-empty key.
                if (eventKey.equals(event.optString("et"))) {
                    return event;
                }
            }
        }
        return null;
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // A body that is not JSON fails the test, with the text in the failure message.
            throw new AssertionError(text, e);
        }
    }

    /** Waits until the stand-in has received an event named eventKey and returns it. */
    JSONObject awaitEvent(String eventKey) {
        // received is called again after the wait because the condition yields only a boolean.
        waitFor(eventKey, () -> received(eventKey) != null);
        return received(eventKey);
    }

    /** GCM's part: broadcasts the intent to the SDK's receiver and runs the service it starts. */
    void gcm(Intent intent) {
        // Cleared first, so getNextStartedService returns the service this delivery started and
        // not one left over from init.
        shadowOf(app).clearStartedServices();
        new ObsalioBroadcastReceiver().onReceive(app, intent);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObsalioIntentService.class.getName(), started.getComponent().getClassName());
        ServiceController<ObsalioIntentService> service = Robolectric.buildService(ObsalioIntentService.class, started).create();
        // onHandleIntent is called directly, so the work runs synchronously on the test thread and
        // is finished when gcm returns.
        service.get().onHandleIntent(started);
        service.destroy();
    }

    /** The next service the SDK started must be a GCM request (REGISTER/UNREGISTER) to the gsf package. */
    Intent nextGcmRequest(String action) {
        Intent request = shadowOf(app).getNextStartedService();
        // A null here means the SDK has started no further service since the last one taken.
        assertTrue("no GCM request", request != null);
        assertEquals(action, request.getAction());
        assertEquals("com.google.android.gsf", request.getPackage());
        return request;
    }
}
