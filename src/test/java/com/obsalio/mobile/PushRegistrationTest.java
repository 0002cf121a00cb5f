/*
 * Covers the GCM registration cycle. Init sends a REGISTER request to the com.google.android.gsf
 * package. The test answers with a REGISTRATION intent through SdkTestBase.gcm, and the SDK stores
 * the id and registers it with ObsalioServer. The same intent carries an error or an unregistered
 * notice in the other tests, which check the retry alarm and the removal of the server record.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push registration; the tests play GCM. */
public class PushRegistrationTest extends SdkTestBase {

    private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";

    /**
     * Builds a REGISTRATION intent with one extra, either registration_id, error or unregistered,
     * which the SDK handles in three different ways.
     */
    private static Intent registration(String extra, String value) {
        return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
    }

    private SdkConfig pushConfig() {
        return new SdkConfigBuilder(KEY).setSenderId(SENDER).setTargetClass(Activity.class).build();
    }

    // Init asks GCM for an id; GCM's answer is stored and registered on the server; the device info brings
    // the server's tags back; registering again with the user's profession added (as the settings page does)
    // sends the new tag.
    @Test
    public void registersThroughGcmThenOnTheServer() throws Exception {
        init(pushConfig());
        assertEquals(SENDER, nextGcmRequest(REGISTER).getStringExtra("sender"));

        gcm(registration("registration_id", "reg-1"));
        assertEquals("reg-1", PushManager.getRegistrationId(app));
        assertTrue(PushManager.isDeviceRegistered(app));
        assertEquals(Arrays.asList("Android AppVersion:1.0", "Android Phone"), server.registrations().get("reg-1"));

        Answer info = new Answer();
        PushManager.fetchDeviceInfo(app, info);
        // The device info comes back as a RequestConfig whose items are the tags the server holds
        // for this device.
        RequestConfig config = (RequestConfig) await(info).result;
        assertEquals(Arrays.asList("Android AppVersion:1.0", "Android Phone"), config.getItems());

        // The tag is added in place to the list that getItems returns, and registerWith is
        // expected to send that list.
        config.getItems().add("Eczacı");
        config.setTargetClass(Activity.class);
        config.setKey(SENDER);
        PushManager.registerWith(config);
        waitFor("new tag on the server", () -> server.registrations().get("reg-1").contains("Eczacı"));
    }

    // GCM busy: a RETRY alarm after the current backoff, the backoff doubled; the RETRY asks GCM again.
    @Test
    public void unavailableGcmIsRetriedWithDoubledBackoff() {
        init(pushConfig());
        gcm(registration("error", "SERVICE_NOT_AVAILABLE"));

        // The current backoff is 3000 ms. The alarm fires 3000 ms from now, and the stored value
        // is already doubled to 6000 for the next failure.
        assertEquals(6000, app.getSharedPreferences("com.google.android.gcm", 0).getInt("backoff_ms", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Robolectric's SystemClock advances only when told to, so the expected trigger time can
        // be compared exactly.
        assertEquals(SystemClock.elapsedRealtime() + 3000, alarm.triggerAtTime);
        Intent retry = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.google.android.gcm.intent.RETRY", retry.getAction());

        // Handing the RETRY intent to the receiver plays the alarm firing; the SDK must then send
        // REGISTER again with the same sender.
        gcm(retry);
        assertEquals(SENDER, nextGcmRequest(REGISTER).getStringExtra("sender"));
    }

    // When GCM reports the app unregistered, the server record is removed too and the stored id cleared.
    @Test
    public void gcmUnregistrationRemovesTheServerRecord() {
        init(new SdkConfigBuilder(KEY).build());
        gcm(registration("registration_id", "reg-1"));
        assertTrue(server.registrations().containsKey("reg-1"));

        gcm(registration("unregistered", app.getPackageName()));

        assertEquals("", PushManager.getRegistrationId(app));
        // Server unregistration runs in the background; the test sees it finish through the
        // unregister_called flag in the pushSettings session store.
        waitFor("server unregistration", () -> LocalSession.getInstance(app).getBoolean("pushSettings", "unregister_called"));
        assertFalse(server.registrations().containsKey("reg-1"));
        assertFalse(PushManager.isDeviceRegistered(app));
    }
}
