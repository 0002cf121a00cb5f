/*
 * Static helpers for checks on permissions, network state and screen size, plus a GCM registration
 * client. The registration methods keep their state in one private preferences file: the
 * registration id with the app versionCode it was stored under, a flag for acceptance by the
 * server, and the retry backoff. register and unregister reset the backoff and then send a request
 * intent to the GCM service, whose reply arrives later as a broadcast. checkPermissions throws
 * when the manifest lacks a permission that registration depends on.
 */
package com.obsalio.mobile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import java.util.Arrays;
import java.util.List;

public final class DeviceUtils
{
    private static String networkPermission = "android.permission.ACCESS_NETWORK_STATE";

    public static Boolean isNetworkAvailable(Context context)
    {
        // A missing permission throws IllegalActivityException rather than returning false.
        if (!hasPermission(context, networkPermission))
            throw new IllegalActivityException("Network state can not be read. Add this permission to Manifest.xml file: <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />");
        ConnectivityManager localConnectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        // A network that is still connecting counts as available.
        if ((localConnectivityManager.getActiveNetworkInfo() != null) && (localConnectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()))
            return true;
        return false;
    }

    public static boolean isInitialized()
    {
        // True from the first SessionManager.getInstance call until endSession discards the
        // instance.
        return SessionManager.isActive();
    }

    public static boolean hasPermission(Context context, String paramString)
    {
      return context.checkCallingOrSelfPermission(paramString) == PackageManager.PERMISSION_GRANTED;
    }

    // True for large and extra-large screen layouts.
    public static boolean isTablet(Context paramContext)
    {
        boolean z1;
        // The masked size bits must equal XLARGE or LARGE; small, normal and undefined sizes give
        // false.
        if ((Configuration.SCREENLAYOUT_SIZE_MASK & paramContext.getResources().getConfiguration().screenLayout) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            z1 = true;
        else
            z1 = false;
        boolean z2 = false;
        if ((Configuration.SCREENLAYOUT_SIZE_MASK & paramContext.getResources().getConfiguration().screenLayout) == Configuration.SCREENLAYOUT_SIZE_LARGE)
            z2 = true;
        return z1 || z2;
    }

    // GCM registrar: state lives in the prefs file and keys of the GCM client library, which
    // ObsalioIntentService also reads directly (backoff_ms).
    private static final String GCM_PREFS = "com.google.android.gcm";
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final int DEFAULT_BACKOFF_MS = 3000;

    private static SharedPreferences getGcmPreferences(Context context)
    {
        return context.getSharedPreferences(GCM_PREFS, Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context)
    {
        try
        {
            // A missing package becomes IllegalStateException, so every method that reads or
            // writes the registration id can throw it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException("Could not get package name: " + e);
        }
    }

    /**
     * Throws IllegalStateException when the manifest lacks a permission GCM needs.
     */
    public static void checkPermissions(Context context)
    {
        String packageName = context.getPackageName();
        PackageInfo packageInfo;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException("Could not get permissions of package " + packageName);
        }
        // A null permission array is treated as empty, so the first check fails.
        List requested = packageInfo.requestedPermissions != null ? Arrays.asList(packageInfo.requestedPermissions) : Arrays.asList(new String[0]);
        // The message permission is named after the app package, for example
        // "com.example.app.permission.C2D_MESSAGE".
        String[] needed = { packageName + ".permission.C2D_MESSAGE", "com.google.android.c2dm.permission.RECEIVE",
                "android.permission.WAKE_LOCK", "android.permission.INTERNET" };
        for (String permission : needed)
        {
            // Stops at the first missing permission.
            if (!requested.contains(permission))
                throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    /**
     * Returns the stored GCM registration id, or "" when there is none or the app version changed
     * since it was stored.
     */
    public static String getRegistrationId(Context context)
    {
        SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString("regId", "");
        // Integer.MIN_VALUE marks that no version is stored; only a stored version that differs
        // clears the id, for example stored 3 with current 4.
        int oldVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        if (oldVersion != Integer.MIN_VALUE && oldVersion != getAppVersion(context))
        {
            Logger.verbose("DeviceUtils", "App version changed from " + oldVersion + "; resetting registration id");
            // Rewriting the entry stamps the current version, so later calls return the empty id
            // without logging again.
            setRegistrationId(context, "");
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the registration id together with the app version it belongs to.
     */
    public static void setRegistrationId(Context context, String registrationId)
    {
        getGcmPreferences(context).edit().putString("regId", registrationId).putInt("appVersion", getAppVersion(context)).commit();
    }

    /**
     * True once the device's registration has been accepted by the push server.
     */
    public static boolean isRegistered(Context context)
    {
        // False until setRegisteredOnServer stores true.
        return getGcmPreferences(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag)
    {
        getGcmPreferences(context).edit().putBoolean("onServer", flag).commit();
    }

    /**
     * Resets the retry backoff to its initial 3000 ms.
     */
    public static void resetRegistration(Context context)
    {
        setBackoff(context, DEFAULT_BACKOFF_MS);
    }

    public static void setBackoff(Context context, int backoff)
    {
        getGcmPreferences(context).edit().putInt("backoff_ms", backoff).commit();
    }

    /**
     * Asks the GCM service (package com.google.android.gsf) for a registration id; the answer
     * arrives as a REGISTRATION broadcast.
     */
    public static void register(Context context, String... senderIds)
    {
        // The backoff goes back to 3000 ms before each request.
        resetRegistration(context);
        StringBuilder senders = new StringBuilder();
        // Sender ids are joined with commas: {"123","456"} gives "123,456", and no ids give "".
        for (String senderId : senderIds)
        {
            if (senders.length() > 0)
                senders.append(',');
            senders.append(senderId);
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage(GSF_PACKAGE);
        // A PendingIntent for an empty Intent lets the GCM service identify the calling app.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", senders.toString());
        context.startService(intent);
    }

    /**
     * Asks the GCM service to unregister; the answer arrives as a REGISTRATION broadcast with
     * "unregistered".
     */
    public static void unregister(Context context)
    {
        resetRegistration(context);
        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(intent);
    }
}
