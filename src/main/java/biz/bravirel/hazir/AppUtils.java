/*
 * Static helpers used across the screens, with no state besides the two shared date formats. Both
 * formats use a fixed Turkish locale, so text written with them parses back the same way whatever
 * the device language is. SimpleDateFormat is not thread-safe, so these shared instances are only
 * sound when every call comes from one thread.
 */
package biz.bravirel.hazir;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static helpers shared by the screens: date formats, the ad slots, screen sizes and the network
 * check.
 */
public final class AppUtils {

    /**
     * Date only, e.g. "05.03.2015". Button texts, BEN_KIMIM dates and STATISTIC_DATE use it, and
     * PrescriptionAdd parses it back.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", new Locale("tr", "TR"));

    /**
     * Date with hour and minute, e.g. "05.03.2015 08:30": the reminder and urgent-alarm times.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", new Locale("tr", "TR"));

    /**
     * Private so the class is never instantiated.
     */
    private AppUtils() {
    }

    /**
     * Interstitial ad slot. No ad service is available to this build, so it shows nothing.
     */
    public static void showInterstitialAd(Activity activity, int frequency) {
    }

    /**
     * Banner ad slot. No ad service is available to this build, so nothing is shown and the empty
     * container is hidden.
     */
    public static void loadBannerAd(Activity activity, int containerId) {
        // The id is looked up in the activity's current layout, so this must run after the content
        // view is set.
        View container = activity.findViewById(containerId);
        // A null result means the layout has no such view, and the call then does nothing.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Screen width minus a margin: 50dp for the left bound (true), 10dp for the right bound
     * (false), so an expandable list's group indicator sits at the right edge.
     */
    public static int getContentWidth(Activity activity, boolean left) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left ? 50 : 10, metrics);
        // Example at density 2 on a 1080 px wide screen: 50dp is 100 px, giving 980, and 10dp is
        // 20 px, giving 1060. Adding 0.5 before the cast rounds the margin to the nearest pixel.
        return metrics.widthPixels - (int) (margin + 0.5f);
    }

    /**
     * True when there is an active network that is connected (needs ACCESS_NETWORK_STATE).
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns the given code points unchanged as a String; nothing is decoded.
     */
    public static String decodeString(Context context, int[] codePoints) {
        // Each int is one Unicode code point, so a supplementary character becomes two chars, and
        // an invalid code point makes the String constructor throw IllegalArgumentException.
        return new String(codePoints, 0, codePoints.length);
    }
}
