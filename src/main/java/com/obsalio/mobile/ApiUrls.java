/*
 * Resolves the server roots that the SDK builds its request URLs from. init reads one root string
 * from the application's manifest meta-data, trims trailing slashes and copies it into each field
 * a caller has not set yet. Values assigned before init therefore win over the manifest. The
 * registration root is the only one that gets a suffix.
 */
package com.obsalio.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Roots of the SDK's server endpoints. They are public and settable (tests point them at a local
 * server); otherwise SdkBootstrap.init fills every field still null from the manifest meta-data
 * "com.obsalio.mobile.api_url", e.g. "http://127.0.0.1:8089".
 */
public final class ApiUrls {

    /**
     * Root of the registration calls: ROOT + "/push".
     */
    public static String pushApiUrl;
    /**
     * Root of the push detail calls.
     */
    public static String apiUrl;
    /**
     * Root of the pop-up calls.
     */
    public static String serviceUrl;
    /**
     * Root of the event calls.
     */
    public static String baseUrl;

    private ApiUrls() {
    }

    /**
     * Fills the fields that are still null from the manifest root; a missing meta-data entry only
     * logs an error and leaves them null.
     */
    static void init(Context context) {
        // Stays null when the package lookup fails or when the meta-data bundle or key is absent,
        // so all these cases end in the single null check below.
        String root = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                root = metaData.getString("com.obsalio.mobile.api_url");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable("Obsalio", "Package not found while reading the API url.", e);
        }
        if (root == null) {
            Logger.error("Obsalio", "No API url! Add this to the application in Manifest.xml file: <meta-data android:name=\"com.obsalio.mobile.api_url\" android:value=\"...\" />");
            return;
        }
        while (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        // Each field is filled on its own, so a test can override one root and let the others come
        // from the manifest.
        if (apiUrl == null) {
            apiUrl = root;
        }
        if (serviceUrl == null) {
            serviceUrl = root;
        }
        if (baseUrl == null) {
            baseUrl = root;
        }
        if (pushApiUrl == null) {
            pushApiUrl = root + "/push";
        }
    }
}
