/*
 * Drives the SDK's popup and location paths under Robolectric and checks what reaches
 * ObsalioServer and device storage. Each test calls init and then acts as the platform would: it
 * starts and stops an activity, or it builds LocationService and hands it a Location directly.
 * Popup results are read from PopupService.popupsByEvent and the DiskCache entry. Location results
 * are read from the posted nm:UserLocationChangedEvent and from appInfoStr in generalSettings.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Popups and location; the tests play the location provider. */
public class PopupLocationTest extends SdkTestBase {

    /**
     * Builds a fix that has only latitude and longitude set, under the provider name "fused";
     * every other field keeps its default.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    // With popups on, a session start fetches the popups from the server (from the process's second session
    // on), caches them in DiskCache and keeps, as each event is posted, the popups of that event.
    @Test
    @SuppressWarnings("unchecked")
    public void popupsAreFetchedCachedAndFilteredByEvent() throws Exception {
        init(new SdkConfigBuilder(KEY).enablePopup().build());
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        // Start, stop and start give the process two sessions, because the popup fetch is made
        // only from the second session on.
        ObsalioEvent.onActivityStart(screen);
        ObsalioEvent.onActivityStop(screen);
        ObsalioEvent.onActivityStart(screen);

        // The fetch completes in the background, so the test polls until the list for the
        // app-start event appears.
        waitFor("popups of the app start", () -> PopupService.popupsByEvent.containsKey("nm:OpenAppEvent"));
        String cached = DiskCache.readEntry(DiskCache.getHashedKey("ObsalioPopupList"));
        // The cache keeps both popups as the server sent them, while each event's list below holds
        // just one, chosen by event type.
        assertTrue(cached, cached.contains("\"p1\"") && cached.contains("\"p2\""));
        List<RichPushMessage> onStart = (List<RichPushMessage>) PopupService.popupsByEvent.get("nm:OpenAppEvent");
        assertEquals(1, onStart.size());
        assertEquals("nm:OpenAppEvent", onStart.get(0).getEventType());

        // The list is read straight after this call without any waiting, so the event's popups
        // must already be in place when sendCustomEvent returns.
        ObsalioEvent.sendCustomEvent("Medicine by Eczacı", null);
        List<RichPushMessage> onEvent = (List<RichPushMessage>) PopupService.popupsByEvent.get("Medicine by Eczacı");
        assertEquals(1, onEvent.size());
        assertEquals("Medicine by Eczacı", onEvent.get(0).getEventType());
    }

    // The popup cache: of several writes under one key the newest is read; keys that share their first characters are
    // hashed whole, UTF-8 bytes and all.
    @Test
    public void cacheReadsTheNewestWriteAndHashesWholeKeys() throws Exception {
        SdkBootstrap.setAppContext(app);
        String key = DiskCache.getHashedKey("ObsalioPopupList");
        // Makes five writes under one hashed key, at least 2 ms apart so that no two share a
        // millisecond; the read must return "v4", the fifth write.
        for (int i = 0; i < 5; i++) {
            DiskCache.writeEntry(key, "v" + i);
            Thread.sleep(2);
        }
        assertEquals("v4", DiskCache.readEntry(key));
        // The two keys differ only in their last character and start with non-ASCII characters,
        // yet their hashes must differ.
        assertNotEquals(DiskCache.getHashedKey("\u0130la\u00e7 a"), DiskCache.getHashedKey("\u0130la\u00e7 b"));
    }

    // GeofenceManager.start stores the settings; the location service builds its request from them and posts
    // each location it is given as nm:UserLocationChangedEvent, keeping it in the device info too.
    @Test
    public void locationServicePostsLocations() throws Exception {
        init(new SdkConfigBuilder(KEY).build());
        GeofenceManager.start(new GeofenceConfig().setInterval().setRadius().setFastestInterval().setLowPower(), app);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();

        // The request is private to the service, so it is read by reflection. LocationRequest
        // reports intervals in milliseconds and displacement in metres, so the interval is 15
        // minutes, the fastest interval 10 minutes and the displacement 150 m.
        LocationRequest request = ReflectionHelpers.getField(service, "locationRequest");
        assertEquals(900000L, request.getInterval());
        assertEquals(150f, request.getSmallestDisplacement(), 0f);
        assertEquals(LocationRequest.PRIORITY_LOW_POWER, request.getPriority());
        assertEquals(600000L, request.getFastestInterval());

        service.onLocationChanged(location(41.0, 29.0));

        // The location is formatted as latitude and longitude joined by a comma, so 41.0 and 29.0
        // give "41.0,29.0".
        assertEquals("41.0,29.0", awaitEvent("nm:UserLocationChangedEvent").getJSONObject("data").getString("uloc"));
        JSONObject info = json(app.getSharedPreferences("generalSettings", 0).getString("appInfoStr", "{}"));
        assertEquals("41.0,29.0", info.getString("loc"));
    }

    // Refused by the app config, start stores nothing and the service stops without posting the location.
    @Test
    public void locationRefusedByTheAppConfig() throws Exception {
        init(new SdkConfigBuilder(KEY).build());
        // The services list names only CUSTOM_EVENT, so location is not among the allowed
        // services.
        AppConfig.load("{\"offerName\":\"basic\",\"services\":[\"CUSTOM_EVENT\"]}");
        assertThrows(ObsalioException.class, () -> GeofenceManager.start(new GeofenceConfig().setLowPower(), app));
        assertTrue(app.getSharedPreferences("geoFenceSettings", 0).getAll().isEmpty());

        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        service.onLocationChanged(location(41.0, 29.0));

        // Once refused, the service stops itself instead of posting the location, and Robolectric
        // records that stop.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ObsalioEvent.sendCustomEvent("marker", null); // events go out in order: a location event would come first
        awaitEvent("marker");
        assertNull(received("nm:UserLocationChangedEvent"));
    }
}
