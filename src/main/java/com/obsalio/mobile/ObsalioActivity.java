package com.obsalio.mobile;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Base activity for the app's push activity. PushManager.showRichPush puts the rich push web view
 * it adds to the activity here.
 */
public class ObsalioActivity extends Activity {

    /**
     * The web view of the rich push shown last.
     */
    static WebView webView;
}
