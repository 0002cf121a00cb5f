/*
 * Tests the SDK's sessions and custom events with the helpers inherited from SdkTestBase: init,
 * KEY, app, server, awaitEvent, received and waitFor. Session tests call ObsalioEvent's activity
 * start and stop hooks with real sleeps between them and read the timings from the close event.
 * Custom event tests check the payload fields, name validation, refusal under an offer without the
 * service, and the unsent-event cache with its delayed bulk resend and size limit.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Sessions and custom events. */
public class EventsTest extends SdkTestBase {

    // The first start opens the session, the last stop closes it with the time spent in the app and per screen.
    @Test
    public void sessionOpensOnFirstStartAndClosesOnLastStop() throws Exception {
        init(new SdkConfigBuilder(KEY).build());
        // Two different activity classes give two screen names, Activity and ListActivity, in the
        // per-screen times. get() builds each activity without running its lifecycle.
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(ListActivity.class).get();

        ObsalioEvent.onActivityStart(first);
        ObsalioEvent.onActivityStart(second);
        Thread.sleep(1100); // the SDK times sessions by the wall clock, in whole seconds
        // Activity stops after about 1.1 s and ListActivity after about 2.1 s. Only the second
        // stop, the last one, closes the session.
        ObsalioEvent.onActivityStop(first);
        Thread.sleep(1000);
        ObsalioEvent.onActivityStop(second);

        // The open event carries an empty data object.
        assertEquals(0, awaitEvent("nm:OpenAppEvent").getJSONObject("data").length());
        JSONObject close = awaitEvent("nm:CloseAppEvent").getJSONObject("data");
        JSONArray tips = close.getJSONArray("tips");
        assertEquals(2, tips.length());
        JSONObject byScreen = new JSONObject();
        // Each tip is a one-key object mapping a screen name to whole seconds. The loop merges
        // them so they can be read by name.
        for (int i = 0; i < 2; i++) {
            String screen = tips.getJSONObject(i).keys().next();
            byScreen.put(screen, tips.getJSONObject(i).getInt(screen));
        }
        // With the sleeps above, Activity has at least 1 second and ListActivity at least 2. The
        // session total tas cannot be less than the longest screen.
        assertTrue(byScreen.toString(), byScreen.getInt("Activity") >= 1 && byScreen.getInt("ListActivity") >= 2);
        assertTrue(close.getInt("tas") >= byScreen.getInt("ListActivity"));
        // Exactly the open and close events were sent, with none for each single activity start or
        // stop.
        assertEquals(2, server.events().size());
    }

    // The app's event reaches the server with its data, the device info and the installation id.
    @Test
    public void customEventReachesTheServer() throws Exception {
        init(new SdkConfigBuilder(KEY).build());
        JSONObject data = new JSONObject().put("userTitle", "Eczacı").put("medicineName", "Sukralfat");

        ObsalioEvent.sendCustomEvent("Medicine by Eczacı", data);

        JSONObject event = awaitEvent("Medicine by Eczacı");
        assertEquals("Sukralfat", event.getJSONObject("data").getString("medicineName"));
        assertEquals(app.getPackageName(), event.getJSONObject("info").getString("pn"));
        assertTrue(event.getJSONObject("info").has("sid"));
        // iid must equal the install id held by SdkBootstrap.
        assertEquals(SdkBootstrap.getInstallId(), event.getString("iid"));
    }

    @Test
    public void reservedOrInvalidKeysAreRefused() throws Exception {
        init(new SdkConfigBuilder(KEY).build());
        // Names with the nm: prefix, a dot or a dollar sign must each throw ObsalioException.
        for (String key : new String[] {"nm:OpenAppEvent", "Medicine.by", "Medicine$by"}) {
            assertThrows(key, ObsalioException.class, () -> ObsalioEvent.sendCustomEvent(key, null));
        }
        // Loads a config whose services list holds only PUSH_BROADCAST; a valid name is then
        // refused too.
        AppConfig.load("{\"offerName\":\"basic\",\"services\":[\"PUSH_BROADCAST\"]}");
        assertThrows(ObsalioException.class, () -> ObsalioEvent.sendCustomEvent("Medicine by Eczacı", null));
        // None of the refused calls sent anything to the server.
        assertEquals(0, server.events().size());
    }

    // An event the server does not take is cached; the next bulk send (a minute later) delivers it and
    // empties the cache.
    @Test
    public void failedEventIsCachedAndSentInBulkLater() throws Exception {
        init(new SdkConfigBuilder(KEY).build());
        // the one-off drop of an old cache (UnsentEventsHandler's first run) is already done on this install
        LocalSession.getInstance(app).put("UNSENDED_EVENTS_REMOVED", "UNSENDED_EVENTS_REMOVED", Boolean.TRUE);
        server.setEventsDown(true);

        ObsalioEvent.sendCustomEvent("Medicine by Eczacı", null);
        // Polls until the failed send has put exactly one event in the cache; received then
        // confirms the server holds none.
        waitFor("cached event", () -> ObsalioEvent.getUnsentEvents().length() == 1);
        assertNull(received("Medicine by Eczacı"));

        server.setEventsDown(false);
        // Advancing Robolectric's clock by 60 seconds runs the minute-delayed bulk send without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        awaitEvent("Medicine by Eczacı");
        waitFor("empty cache", () -> ObsalioEvent.getUnsentEvents().length() == 0);
    }

    @Test
    public void cacheKeepsTheNewestFiftyEvents() throws Exception {
        // Only the app context is set, with no init, so nothing is sent and the cache is used
        // directly.
        SdkBootstrap.setAppContext(app);
        // 51 events, n from 0 to 50. The limit of 50 drops the oldest, so the cache runs from n 1
        // to n 50.
        for (int i = 0; i <= 50; i++) {
            ObsalioEvent.cacheUnsentEvent("event", new JSONObject().put("n", i));
        }
        JSONArray cached = ObsalioEvent.getUnsentEvents();
        assertEquals(50, cached.length());
        assertEquals(1, cached.getJSONObject(0).getInt("n"));
        assertEquals(50, cached.getJSONObject(49).getInt("n"));
    }
}
