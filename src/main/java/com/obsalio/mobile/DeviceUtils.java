package com.obsalio.mobile;

import android.content.Context;
import android.net.ConnectivityManager;

public final class DeviceUtils
{
    private static String networkPermission = "android.permission.ACCESS_NETWORK_STATE";

    public static Boolean isNetworkAvailable(Context context)
    {
        // Throws rather than returning false when ACCESS_NETWORK_STATE is not granted.
        if (!hasPermission(context, networkPermission))
            throw new IllegalActivityException("Network state can not be read. Add this permission to Manifest.xml file: <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />");
        ConnectivityManager localConnectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        if ((localConnectivityManager.getActiveNetworkInfo() != null) && (localConnectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()))
            return true;
        return false;
    }

    /**
     * True while a SessionManager instance exists, that is, from the first start until the session
     * ends.
     */
    public static boolean isInitialized()
    {
        return SessionManager.isActive();
    }

    public static boolean hasPermission(Context context, String paramString)
    {
      // 0 is PackageManager.PERMISSION_GRANTED.
      return context.checkCallingOrSelfPermission(paramString) == 0;
    }

    // True for large and extra-large screen layouts.
    public static boolean isTablet(Context paramContext)
    {
        boolean z1;
        // 0xF masks the screen size bits. 4 is extra-large and 3 is large, so small and normal
        // screens return false.
        if ((0xF & paramContext.getResources().getConfiguration().screenLayout) == 4)
            z1 = true;
        else
            z1 = false;
        boolean z2 = false;
        if ((0xF & paramContext.getResources().getConfiguration().screenLayout) == 3)
            z2 = true;
        return z1 || z2;
    }
}
