/*
 * Routes incoming broadcasts by action. Push-service intents are forwarded to a background
 * service. Taps on notification action buttons become an optional dismissal plus an activity
 * launch. Any other action is only logged. The receiver does no push processing itself; the
 * service it starts does that work after onReceive returns.
 */
package com.obsalio.mobile;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Entry point of GCM broadcasts (RECEIVE, REGISTRATION and the SDK's own RETRY alarm), which are
 * handed to ObsalioIntentService under a wake lock, and of the action buttons of interactive
 * notifications.
 */
public class ObsalioBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the equals checks and falls through to the warning.
        final String action = intent.getAction();
        if ("com.obsalio.mobile.PUSH_ACTION_BUTTON_CLICKED".equals(action)) {
            onActionButtonClicked(context, intent);
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)
                || "com.google.android.c2dm.intent.REGISTRATION".equals(action)
                || "com.google.android.gcm.intent.RETRY".equals(action)) {
            // The work is handed off because onReceive runs on the main thread under a short time
            // limit.
            ObsalioIntentService.startWithWakeLock(context, intent);
            // GCM sends ordered broadcasts; a result can only be set on those.
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        } else {
            Logger.warn("ObsalioBroadcastReceiver", "Unexpected intent action: " + action);
        }
    }

    /**
     * Cancels the notification when the clicked button's dismiss flag ("fb_dismiss" for button 1,
     * "sb_dismiss" for button 2) is "true", then opens the deep link or push activity with the
     * button's extras, where the open or click event reports the button.
     */
    private static void onActionButtonClicked(Context context, Intent intent) {
        final String clickedButton = intent.getStringExtra("clickedButton");
        // Any value other than "2", including a missing extra, selects button 1's flag; e.g.
        // clickedButton "1" or null reads fb_dismiss.
        final String dismiss = "2".equals(clickedButton) ? intent.getStringExtra("sb_dismiss") : intent.getStringExtra("fb_dismiss");
        if ("true".equals(dismiss)) {
            try {
                // A missing requestCode extra makes parseInt throw NumberFormatException, which
                // skips the cancel but still opens the activity below.
                final int notificationId = Integer.parseInt(intent.getStringExtra("requestCode"));
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
            } catch (NumberFormatException e) {
                Logger.warn("ObsalioBroadcastReceiver", "Notification id is missing, the notification is not dismissed.");
            }
        }

        final Intent launchIntent = ObsalioIntentService.buildLaunchIntent(context, intent);
        // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP brings back
        // an instance already in the task instead of stacking another one on top of it.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launchIntent);
    }
}
