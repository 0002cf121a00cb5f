/*
 * Resolves an identifier for the device off the main thread and hands it to a callback.
 * resolveDeviceId prefers the advertising id when Play Services report SUCCESS, falls back to
 * ANDROID_ID, and generates a random UUID when that is empty or matches the one rejected value.
 * onPostExecute then runs on the main thread, writes the id into the LocalSession under
 * generalSettings/appDIDStr and calls onSuccess; onError is never called here.
 */
package com.obsalio.mobile;

import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

final class DeviceIdTask extends AsyncTask {

    final ResultCallback callback;
    final LocalSession settings;

    DeviceIdTask(LocalSession settings, ResultCallback resultCallback) {
        super();
        this.settings = settings;
        this.callback = resultCallback;
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return resolveDeviceId();
    }


    @Override
    protected void onPostExecute(Object result) {
        String deviceId = (String) result;
        super.onPostExecute(deviceId);
        // Stored before the callback runs, so code inside onSuccess that reads the saved id
        // already sees this value.
        settings.put("generalSettings", "appDIDStr", deviceId);
        callback.onSuccess(deviceId);
    }

    private static String resolveDeviceId() {
        String deviceId = null;
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(SdkBootstrap.getAppContext()) == ConnectionResult.SUCCESS) {
            try {
                // If the lookup throws, the empty catch leaves deviceId null and the ANDROID_ID
                // branch below takes over; an empty or null result from getId is handled the same
                // way.
                deviceId = AdvertisingIdClient.getAdvertisingIdInfo(SdkBootstrap.getAppContext()).getId();
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            }
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(SdkBootstrap.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            // Fall back to a random id when ANDROID_ID is missing or has the known shared value
            if (TextUtils.isEmpty(deviceId) || TextUtils.equals(deviceId, "9774d56d682e549c")) {
                deviceId = UUID.randomUUID().toString();
            }
        }

        return deviceId;
    }
}
