/*
 * Checks SdkBootstrap.init in four areas: what it stores in shared preferences, how it refuses bad
 * input, how the app config request falls back to the cache or fails, and how the crash reporter
 * it installs handles an uncaught exception. Config failures are caused by pointing ApiUrls.apiUrl
 * at a port with no listener, or at a small loopback socket server that replies with fixed raw
 * HTTP. The crash test switches the default time zone while the crash is reported, so the report's
 * UTC date is checked under a zone other than UTC.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

/** Init and crash reporting. */
public class SdkInitTest extends SdkTestBase {

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // The call MyApp makes stores the key, installs the crash reporter, stores the inbox flag and the device
    // info, has StartupHandler fetch and cache the app config, then answers the callback with it.
    @Test
    public void initAsTheAppCallsIt() throws Exception {
        Answer answer = init(new SdkConfigBuilder(KEY).setSenderId(SENDER).setTargetClass(Activity.class).enablePopup()
                .setLevel(LogLevel.ERROR).disableLocation().disableInbox().enableCrashReporting().build());

        assertNull(answer.error);
        assertEquals("standard", json((String) answer.result).getString("offerName"));
        assertEquals(KEY, prefs("generalSettings").getString("apiKey", null));
        // Crash reporting replaces the default handler with an ExceptionHandlerWrapper.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandlerWrapper);
        assertTrue(prefs("pushInboxEnabled").contains("pushInboxEnabled"));
        assertFalse(prefs("pushInboxEnabled").getBoolean("pushInboxEnabled", true));
        JSONObject info = json(prefs("generalSettings").getString("appInfoStr", "{}"));
        assertEquals(app.getPackageName(), info.getString("pn"));
        // The iid in the device info must equal the value stored under appIIDStr.
        assertEquals(prefs("generalSettings").getString("appIIDStr", null), info.getString("iid"));
        assertEquals(answer.result, prefs("appConfigData").getString("appConfigDataJson", null));
        assertTrue(prefs("appConfigData").getLong("appConfigLastUpdateTime", 0) > 0);
    }

    @Test
    public void initRefusesMissingKeyOrInternetPermission() {
        // Each case throws synchronously from init, before any callback: a null key, a blank key,
        // and then a valid key without the INTERNET permission.
        assertThrows(IllegalActivityException.class, () -> SdkBootstrap.init(app, new SdkConfigBuilder(null).build(), new Answer()));
        assertThrows(IllegalActivityException.class, () -> SdkBootstrap.init(app, new SdkConfigBuilder(" ").build(), new Answer()));
        shadowOf(app).denyPermissions("android.permission.INTERNET");
        assertThrows(IllegalActivityException.class, () -> SdkBootstrap.init(app, new SdkConfigBuilder(KEY).build(), new Answer()));
    }

    // A failed config request falls back to the cached config; without one the callback gets the error.
    @Test
    public void appConfigFallsBackToTheCacheElseReportsTheError() {
        init(new SdkConfigBuilder(KEY).build());
        // Nothing listens on loopback port 1, so the config request fails with a refused
        // connection.
        ApiUrls.apiUrl = "http://127.0.0.1:1"; // nothing listens there
        // Sets the cached config's update time to 1 ms after the epoch, far in the past.
        prefs("appConfigData").edit().putLong("appConfigLastUpdateTime", 1L).commit();

        Answer cached = init(new SdkConfigBuilder(KEY).build());
        assertNull(cached.error);
        // The answer is the config cached by the first init, which lists the PUSH_POPUP service.
        assertTrue(((String) cached.result).contains("PUSH_POPUP"));

        prefs("appConfigData").edit().clear().commit();
        // With the cache cleared, the same failing request has nothing to fall back on, so the
        // callback receives an error.
        assertNotNull(init(new SdkConfigBuilder(KEY).build()).error);
        assertThrows(ObsalioException.class, () -> AppConfig.load(""));
    }

    // With nothing cached, a server error page and a body cut off mid-read are errors, not a config.
    @Test
    public void errorPageOrCutOffConfigIsAnError() throws Exception {
        // The error page declares its 25-byte body correctly. The cut-off reply announces a chunk
        // of 0x40, or 64 bytes, but sends only 36 before the connection closes, so no complete
        // body ever arrives.
        try (ServerSocket errorPage = serve("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 25\r\n\r\n<html>Server Error</html>");
                ServerSocket cutOff = serve("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"offerName\":\"basic\",\"services\":[]}\n")) {
            ApiUrls.apiUrl = "http://127.0.0.1:" + errorPage.getLocalPort();
            assertEquals("Http exception occurred with HTTP Code : 500", init(new SdkConfigBuilder(KEY).build()).error.getMessage());
            ApiUrls.apiUrl = "http://127.0.0.1:" + cutOff.getLocalPort();
            assertNotNull(init(new SdkConfigBuilder(KEY).build()).error);
        }
    }

    /** A loopback server that answers each request with the given raw reply, then closes the connection. */
    private static ServerSocket serve(String reply) throws IOException {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Serves one connection at a time until the test closes the server socket; that makes
            // accept throw and ends the thread.
            while (true) {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    // Reads and discards the request line and headers up to the blank line that
                    // ends them; any request body is left unread.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    }
                    // The reply is written in full, and closing the client socket then ends the
                    // response, which is what cuts the chunked reply short.
                    client.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    return; // closed by the test
                }
            }
        }).start();
        return server;
    }

    // A crash on a worker thread is reported as nm:AppExceptionEvent and still reaches the previous handler.
    @Test
    public void uncaughtExceptionIsReportedThenPassedOn() throws Exception {
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // The handler set before init is the one to which the SDK must pass the crash on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        init(new SdkConfigBuilder(KEY).enableCrashReporting().build());

        IllegalStateException crash = new IllegalStateException("boom");
        Thread worker = new Thread(() -> {
            throw crash;
        }, "worker");
        TimeZone zone = TimeZone.getDefault();
        // GMT+03:00 puts local time three hours from UTC, so a date written in local time but
        // marked Z would miss the 60-second window below by about 10800 s.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            worker.start();
            // The uncaught-exception handler runs on the dying thread before it terminates, so
            // once join returns within the 10 s, the hand-off to the previous handler has
            // happened.
            worker.join(10000);
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals(1, passedOn.size());
        assertSame(crash, passedOn.get(0));
        JSONObject report = awaitEvent("nm:AppExceptionEvent").getJSONObject("data");
        assertEquals(IllegalStateException.class.getName(), report.getString("exn"));
        assertEquals("boom", report.getString("em"));
        assertEquals("worker", report.getString("threadName"));
        // The stack trace names this class because the throwing lambda is defined in it.
        assertTrue(report.getString("st").contains("SdkInitTest"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(report.getString("date"), Math.abs(utc.parse(report.getString("date")).getTime() - System.currentTimeMillis()) < 60000);
    }
}
