/*
 * Grants the listed permissions on the application's shadow before MyApp.onCreate runs, so startup
 * code that checks them finds them granted.
 */
package biz.bravirel.hazir;

import android.Manifest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's application for the app's tests: the host grants the manifest's permissions, as an install does,
 * then MyApp runs as it is.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WAKE_LOCK,
                Manifest.permission.VIBRATE);
        super.onCreate();
    }
}
