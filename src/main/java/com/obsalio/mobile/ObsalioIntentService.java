/*
 * Handles push-messaging broadcasts on a background worker: startWithWakeLock takes a shared
 * partial wake lock and starts the service, and onHandleIntent dispatches on the intent action to
 * registration, message-receive and retry handling, releasing the lock in its finally block.
 * Incoming pushes go through handlePushIntent, which drops repeats, records the push fields in
 * static state, optionally posts a delivery event, broadcasts the payload and, for foreground
 * pushes, calls showNotification. showNotification picks a style from the _pvt extra, and it
 * shares the static appLabel, defaultIcon, pushType and sip with the builders and
 * buildLaunchIntent, so those must be set before they run.
 */
package com.obsalio.mobile;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obsalio.mobile.util.EventValidator;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsalioIntentService extends IntentService {

    /**
     * Extra key under which broadcastMessage puts the text to display.
     */
    private static final String EXTRA_MESSAGE = "message";

    /**
     * sip and background hold the "sip" and "bg" extras of the last handled push;
     * buildLaunchIntent reads sip to decide whether the inbox activity opens.
     */
    private static String sip = null;
    private static String background = null;
    /**
     * Created once and shared by every start; each startWithWakeLock acquires it and each finished
     * onHandleIntent releases it, and since wake locks are reference counted by default,
     * overlapping intents keep the device awake until the last one is handled.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * The class object is the monitor, the same one static synchronized methods of this class
     * would use.
     */
    private static final Object lock = ObsalioIntentService.class;
    /**
     * Random per-process token carried by scheduled retry alarms; a retry broadcast with a
     * different token, such as one scheduled before the process restarted, is ignored.
     */
    private static final String retryToken = Long.toBinaryString(new Random().nextLong());

    /**
     * Small icon resource id resolved in showNotification; it stays 0 until a notification has
     * been shown once.
     */
    static int defaultIcon = 0;
    private static String appLabel = "";

    public static String getPushId() {
        return pushId;
    }

    private static String pushId;

    protected static String getPushType() {
        return pushType;
    }

    /**
     * Payload text of the last push, used as broadcast message, ticker and content text.
     */
    static String pushData;
    private static String pushType;

    protected static String getSip() {
        return sip;
    }

    /**
     * 3600 s, i.e. 3,600,000 ms; the registration retry backoff is doubled only while below this.
     */
    private static final int maxBackoffMs = (int) TimeUnit.SECONDS.toMillis(3600);

    public ObsalioIntentService() {
        // IntentService uses the name passed here for its worker thread.
        super(PushManager.senderId);
    }

    static void startWithWakeLock(Context context, Intent intent) {
        synchronized (lock) {
            // Creation is under the lock so concurrent first calls cannot build two wake locks;
            // acquiring happens outside it.
            if (wakeLock == null) {
                final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // WakeLock is released after processing the intent, no need to set timeout here
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"my_wakelock");
            }
        }
        wakeLock.acquire();
        // Retargets the caller's intent at this service, keeping its action and extras for
        // onHandleIntent.
        intent.setClass(context, ObsalioIntentService.class);
        context.startService(intent);
    }

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    private static void broadcastMessage(Context context, String message) {
        Intent intent = new Intent("com.obsalio.mobile.DISPLAY_MESSAGE");
        intent.putExtra(EXTRA_MESSAGE, message);
        // Only receivers holding this permission get the broadcast.
        context.sendBroadcast(intent, "com.obsalio.mobile.permission.RECEIVE");
    }

    private static void showNotification(Context context, String message, Intent intent) {
        Notification notification = null;
        boolean callSuper = true;
        // Reset on each call and then replaced by the app label, since buildNotificationBuilder
        // uses it as the default title.
        appLabel = "ObsalioPush";

        // Resolve the application label and the push icon
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);

            if (applicationInfo != null) {
                appLabel = (String) packageManager.getApplicationLabel(applicationInfo);
                final Bundle metaData = applicationInfo.metaData;
                // The push_icon meta-data entry overrides the app icon; getInt falls back to the
                // app icon when the entry is not an int.
                if (metaData != null && metaData.containsKey("com.obsalio.mobile.push_icon")) {
                    defaultIcon = metaData.getInt("com.obsalio.mobile.push_icon", applicationInfo.icon);
                } else {
                    defaultIcon = applicationInfo.icon;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("Package not found.");
        }

        final Random random = new Random();
        // A fresh random code serves as notification id and PendingIntent request code, so with
        // FLAG_CANCEL_CURRENT a new push does not cancel earlier ones; buildNotificationBuilder
        // reads it back from the extra to number action buttons.
        final int requestCode = random.nextInt();
        intent.putExtra("requestCode", String.valueOf(requestCode));
        // Both markers reach the opened activity because buildLaunchIntent copies all extras onto
        // it.
        intent.putExtra("push_clicked", "push_clicked");

        final Intent pushIntent = buildLaunchIntent(context, intent);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, pushIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Styles need API 16; below that, or without _pvt, callSuper stays true and only the
        // simple notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent.hasExtra("_pvt")) {
            final String pushViewType = intent.getStringExtra("_pvt"); // Push view type

            if ("nm_ST".equals(pushViewType)) {
                // Nothing to do. Push system will generate simple notification at the end
            } else if ("nm_BT".equals(pushViewType) && intent.hasExtra("_bpp")) {
                if (intent.hasExtra("_bpp")) {
                    // The image task gets the context, intent and content intent; notification
                    // stays null here, and the fallback below is skipped because _bpp is present.
                    new ImageNotificationTask(context, intent, contentIntent).execute();
                }
                callSuper = false;
            } else if ("nm_IS".equals(pushViewType)) {
                callSuper = false;
                notification = buildInboxNotification(contentIntent, context, intent);
            } else if ("nm_BT".equals(pushViewType)) {
                final Notification.Builder builder = buildNotificationBuilder(contentIntent, context, intent);
                final Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
                if (intent.hasExtra("_btm")) { // Big text message
                    bigTextStyle.bigText(intent.getStringExtra("_btm"));
                }

                if (intent.hasExtra("_st")) { // Summary text
                    bigTextStyle.setSummaryText(intent.getStringExtra("_st"));
                }

                if (intent.hasExtra("_btct")) { // Big text content title
                    bigTextStyle.setBigContentTitle(intent.getStringExtra("_btct"));
                }

                notification = bigTextStyle.build();
                callSuper = false;
            } else {
                // E.g. _pvt "xyz" logs this, leaves notification null and, without _bpp, still
                // gets a simple notification from the block below.
                Logger.error("ObsalioIntentService", "Undefined push view type: " + pushViewType);
                callSuper = false;
            }
        }

        // Simple notifications, and styled ones that produced no notification, are built here
        if (callSuper || (notification == null && !intent.hasExtra("_bpp"))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final Notification.Builder builder = buildNotificationBuilder(contentIntent, context, intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = builder.build();
                } else {
                    notification = builder.getNotification();
                }
            } else {
                // Pre-API-11 path (below minSdk): a plain Builder, since setLatestEventInfo is gone.
                // The icon resource is looked up by name and becomes 0 if not found.
                int icon = defaultIcon;

                if (intent.hasExtra("_nip")) {
                    String notificationIcon = intent.getStringExtra("_nip");
                    String packageName = context.getPackageName();
                    icon = context.getResources().getIdentifier(notificationIcon, "raw", packageName);
                }

                notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(System.currentTimeMillis())
                        .setContentTitle(appLabel).setContentText(message).setContentIntent(contentIntent).build();
            }
        }

        // Big-picture pushes leave notification null here: ImageNotificationTask posts them
        if (notification != null) {
            // Ticker, auto-cancel, sound and vibration are applied after the style is chosen, so
            // they hold for every notification posted from here.
            applyNotificationOptions(context, message, intent, notification);
            notificationManager.notify(requestCode, notification);
        }
    }

    /**
     * Copies each extra by its string value onto dest; a null source leaves dest unchanged.
     */
    private static void copyExtras(Intent src, Intent dest) {
        if (src != null) {
            Bundle extras = src.getExtras();
            for (String key : extras.keySet()) {
                dest.putExtra(key, extras.getString(key));
            }
        }
    }

    /**
     * Inbox style: _ilm holds a JSON array of lines, e.g. ["a","b"] adds two lines; a parse error
     * is printed and the notification is still built with whatever lines were added.
     */
    private static Notification buildInboxNotification(PendingIntent contentIntent, Context context, Intent intent) {
        final Notification.Builder builder = buildNotificationBuilder(contentIntent, context, intent);
        final Notification.InboxStyle inboxStyle = new Notification.InboxStyle(builder);

        if (intent.hasExtra("_ilm")) { // Inbox lines message
            final String noticeStr = intent.getStringExtra("_ilm");
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(noticeStr);
                for (int index = 0; index < jsonArray.length(); index++) {
                    final String inboxMessage = jsonArray.getString(index);
                    inboxStyle.addLine(inboxMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (intent.hasExtra("_st")) { // Summary text
            inboxStyle.setSummaryText(intent.getStringExtra("_st"));
        }

        return inboxStyle.build();
    }

    private static void handlePushIntent(Context context, Intent intent) {
        // Stored before validation; an invalid id returns without any broadcast or notification.
        pushId = intent.getStringExtra("obsalio_pushId");

        if (!EventValidator.isValid(pushId))
            return;

        final String silentPush = intent.getStringExtra("trig");

        // Only a "trig" value that parses as true, case-insensitively, bypasses the repeat check;
        // e.g. the same pushId twice without trig is handled once, with trig "true" both are
        // handled.
        boolean trig = !TextUtils.isEmpty(silentPush) && Boolean.parseBoolean(silentPush);
        if (!trig) {
            final String lastPushId = LocalSession.getInstance(context).getString("obsalio.last.push.id", "pushId", null);
            if (TextUtils.equals(pushId, lastPushId)) {
                return;
            }
        }
        // Recorded before further handling, so a redelivery of this id is dropped even if handling
        // below fails.
        LocalSession.getInstance(context).put("obsalio.last.push.id", "pushId", pushId);

        Logger.info("ObsalioIntentService", "Received a notification message.");

        // Stored so code reading SdkBootstrap.getAppContext(), as AppConfig does, has a context.
        SdkBootstrap.setAppContext(context);
        pushData = intent.getStringExtra("obsalio_push_data");
        // pushType and sip must be assigned before showNotification, because
        // buildNotificationBuilder and buildLaunchIntent read these statics.
        pushType = intent.getStringExtra("obsalio_push_type");
        sip = intent.getStringExtra("sip");
        background = intent.getStringExtra("bg");
        String deliveryReportRequired = intent.getStringExtra("drr");

        // The delivery event is sent only when drr is exactly "1"; JSON or send failures are
        // logged and do not stop the notification.
        if (deliveryReportRequired != null && deliveryReportRequired.equals("1")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pid", pushId);
                jsonObject.put("pt", pushType);

                ObsalioEvent.postEvent("nm:PushReceivedEvent", jsonObject);

            } catch (JSONException e) {
                Logger.errorWithThrowable("ObsalioIntentService", "Converting to JSON is failed.", e);
            } catch (ObsalioException e) {
                Logger.errorWithThrowable("ObsalioIntentService", "Sending event is failed.", e);
            }
        }

        broadcastMessage(context, pushData);

        // Any other bg value, e.g. "1", only broadcasts the payload without a notification.
        if (background == null || background.equals("0")) {
            showNotification(context, pushData, intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            String action = intent.getAction();
            if (action == null) {
                Logger.warn("ObsalioIntentService", "Unexpected intent action");
            } else if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {

                String registrationId = intent.getStringExtra("registration_id");
                String error = intent.getStringExtra("error");
                String unregistered = intent.getStringExtra("unregistered");

                Logger.debug("ObsalioIntentService", "handleRegistration: registrationId = " + registrationId + ", error = " + error + ", unregistered = " + unregistered);
                // A registration id means success; otherwise the unregistered and error extras are
                // checked independently, so both may be handled for one callback.
                if (registrationId != null) {

                    // The retry backoff is reset before the new id is stored and sent to the
                    // server.
                    DeviceUtils.resetRegistration(context);

                    DeviceUtils.setRegistrationId(context, registrationId);
                    Logger.info("ObsalioIntentService", "Device registered: regId = " + registrationId);

                    broadcastMessage(context, "Device registered: regId = " + registrationId);

                    try {
                        // A failure to send the registration is only logged; the new id stays
                        // stored.
                        PushManager.sendRegistration(context, registrationId, PushManager.segmentTags);
                    } catch (ObsalioException e) {
                        Logger.info("ObsalioIntentService", e.getMessage());
                    }
                } else {
                    // On unregistration the stored id is emptied, and re-registration is attempted
                    // only if the device was registered on the server.
                    if (unregistered != null) {
                        Logger.info("ObsalioIntentService", "Device unregistered");
                        broadcastMessage(context, "Device unregistered");

                        if (DeviceUtils.isRegistered(context)) {
                            PushManager.reregister(context);
                        } else {
                            Logger.info("ObsalioIntentService", "Ignoring unregister callback");
                        }
                        // Cleared after reregister, which sends the stored id.
                        DeviceUtils.setRegistrationId(context, "");
                        DeviceUtils.setRegisteredOnServer(getApplicationContext(), false);
                    }
                    if (error != null) {
                        // we're getting an error response
                        if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                            SharedPreferences preferences = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
                            int backoff = preferences.getInt("backoff_ms", 3000);

                            // Example: with no stored backoff, 3000 ms, the alarm fires 3 s from
                            // now on elapsed time, which does not wake the device, and 6000 goes
                            // to setBackoff; a read value of 2,400,000 still doubles once, to
                            // 4,800,000.
                            long retryIn = SystemClock.elapsedRealtime() + backoff;
                            Intent retryIntent = new Intent("com.google.android.gcm.intent.RETRY");
                            // The token lets the RETRY branch accept only alarms scheduled by this
                            // process.
                            retryIntent.putExtra("token", retryToken);
                            PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, 0, retryIntent, 0);

                            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            alarmManager.set(AlarmManager.ELAPSED_REALTIME, retryIn, retryPendingIntent);

                            // Next retry should wait longer.
                            if (backoff < maxBackoffMs) {
                                backoff *= 2;
                                DeviceUtils.setBackoff(context, backoff);
                            }
                        } else {
                            Logger.info("ObsalioIntentService", "Received error: " + error);
                        }
                    }
                }
            } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {

                String messageType = intent.getStringExtra("message_type");

                if (messageType != null) {
                    // total_deleted must parse as an int, otherwise only an error is logged; on
                    // success a notification with a fixed text is shown.
                    if (messageType.equals("deleted_messages")) {
                        String total = intent.getStringExtra("total_deleted");
                        if (total != null) {
                            try {
                                int numMessages = Integer.parseInt(total);
                                Logger.verbose("ObsalioIntentService", "Received deleted messages notification: " + numMessages);
                                String message = "Received deleted messages notification";

                                Logger.info("ObsalioIntentService", message);
                                broadcastMessage(context, message);

                                // Called with an intent that carries only the message as its text.
                                showNotification(context, message, new Intent().putExtra("obsalio_push_data", message));

                            } catch (NumberFormatException e) {
                                Logger.error("ObsalioIntentService", "GCM returned invalid number of deleted messages: " + total);
                            }
                        }
                    } else {
                        Logger.error("ObsalioIntentService", "Received unknown special message: " + messageType);
                    }

                } else {
                    // No message_type means an ordinary push.
                    handlePushIntent(context, intent);
                }
            } else if (action.equals("com.google.android.gcm.intent.RETRY")) {
                String token = intent.getStringExtra("token");
                // A missing or foreign token is ignored without logging.
                if (retryToken.equals(token)) {

                    // With an id stored the retry unregisters; with none it registers again with
                    // the sender id.
                    if (EventValidator.hasText(DeviceUtils.getRegistrationId(context))) {
                        DeviceUtils.unregister(context);
                    } else {
                        DeviceUtils.register(context, PushManager.senderId);
                    }
                }
            }
        } finally {
            // Releasing wake lock once done with the intent.
            try {
                synchronized (lock) {
                    // The isHeld check avoids releasing an unheld lock; the catch keeps any other
                    // release failure from escaping the finally block.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    } else {
                        Logger.error("ObsalioIntentService", "Wakelock reference is null or it has already been released.");
                    }
                }
            } catch (Exception e) {
                Logger.error("ObsalioIntentService", "Wakelock has already been released.");
            }
        }

    }

    static void applyNotificationOptions(Context context, String message, Intent intent, Notification notification) {
        notification.tickerText = message;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (intent.hasExtra("obsalio_sound_path")) {
            String soundPath = intent.getStringExtra("obsalio_sound_path");
            if (!"default".equals(soundPath)) {
                String packageName = context.getPackageName();
                int resId = context.getResources().getIdentifier(soundPath, "raw", packageName);
                if (resId != 0) {
                    String uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/raw/" + soundPath;
                    notification.sound = Uri.parse(uri);
                } else {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            } else {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }

        // Vibration needs the exact string "true" and the VIBRATE permission; without the
        // permission only a warning is logged.
        if (intent.hasExtra("obsalio_vibration") && intent.getStringExtra("obsalio_vibration").equals("true")) {

            if (DeviceUtils.hasPermission(context, "android.permission.VIBRATE")) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                Logger.warn("ObsalioIntentService", "No vibration permission! " +
                        "If you want to vibrate the device when the notification arrives, " +
                        "add this permission to Manifest.xml file: <uses-permission android:name=\"android.permission.VIBRATE\" />");
            }
        }
    }

    /**
     * Shared builder for all Builder-based notifications. A null static pushType means no action
     * buttons.
     */
    static Notification.Builder buildNotificationBuilder(PendingIntent contentIntent, Context context, Intent intent) {
        final Notification.Builder builder = new Notification.Builder(context);

        // The fallback appLabel is set by showNotification before it builds.
        if (intent.hasExtra("_cpt")) { // Content title
            builder.setContentTitle(intent.getStringExtra("_cpt"));
        } else {
            builder.setContentTitle(appLabel);
        }

        // Content text comes from the obsalio_push_data extra, not from a message argument.
        builder.setContentText(intent.getStringExtra("obsalio_push_data"));
        if (intent.hasExtra("_nip")) { // Notification image
            final String resName = intent.getStringExtra("_nip");
            String packageName = context.getPackageName();
            int resId = context.getResources().getIdentifier(resName, "raw", packageName);
            // A large icon is set only when the raw resource exists.
            if (resId != 0)
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), resId));
        }

        if (intent.hasExtra("_sip")) { // Small icon
            final String resName = intent.getStringExtra("_sip");
            final String packageName = context.getPackageName();
            int resId = context.getResources().getIdentifier(resName, "raw", packageName);
            // An unknown small-icon name falls back to defaultIcon.
            if (resId != 0)
                builder.setSmallIcon(resId);
            else
                builder.setSmallIcon(defaultIcon);
        } else {
            builder.setSmallIcon(defaultIcon);
        }

        // Buttons are added only for INTERACTIVE pushes with a category on API 16+, using the
        // action set stored in LocalSession under that category.
        if ("INTERACTIVE".equals(ObsalioIntentService.pushType)) {
            if (intent.hasExtra("category") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final String push_category = intent.getStringExtra("category");
                final String packageName = context.getPackageName();

                try {
                    final String actionsetJsonString = LocalSession.getInstance(context).getString("notificationStyleActions", push_category, null);

                    if (EventValidator.isValid(actionsetJsonString)) {
                        final JSONObject jsonObject = new JSONObject(actionsetJsonString);

                        // The action set needs fbi and sbi (drawable names), fbt and sbt (titles),
                        // aa, fb_dismiss and sb_dismiss; a missing key ends button setup with the
                        // JSONException logged below.
                        final String fbiJsonValue = jsonObject.getString("fbi");
                        final String sbiJsonValue = jsonObject.getString("sbi");

                        final int firstBtnIconID = context.getResources().getIdentifier(fbiJsonValue, "drawable", packageName);
                        final int secondBtnIconID = context.getResources().getIdentifier(sbiJsonValue, "drawable", packageName);

                        // Both drawables must resolve, otherwise no buttons are added.
                        if (firstBtnIconID == 0 || secondBtnIconID == 0) {
                            Logger.error("ObsalioIntentService", "Action drawables not found! Generating notification without action!");

                        } else {
                            final String fb_title = jsonObject.getString("fbt");
                            final String sb_title = jsonObject.getString("sbt");
                            final String actionData = jsonObject.getString("aa");

                            // One extras bundle serves both buttons: it is filled for button 1 and
                            // copied, then updated for button 2, so the second intent also carries
                            // fb_dismiss and aa.
                            final Bundle extras = intent.getExtras();
                            extras.putString("aa", actionData);
                            extras.putString("clickedButtonTitle", fb_title);
                            extras.putString("clickedButton", "1");
                            extras.putString("fb_dismiss", String.valueOf(jsonObject.getBoolean("fb_dismiss")));

                            final Intent firstBtnIntent = new Intent(context, ObsalioBroadcastReceiver.class);
                            firstBtnIntent.setAction("com.obsalio.mobile.PUSH_ACTION_BUTTON_CLICKED");

                            for (String key : extras.keySet()) {
                                String extraKey = key;
                                // Prefix routing: fb_prm_color becomes color on the first button
                                // while sb_prm_ keys are skipped; the second loop does the
                                // reverse.
                                if (key.startsWith("fb_prm_")) {
                                    extraKey = EventValidator.removePrefix(key, "fb_prm_");
                                } else if (key.startsWith("sb_prm_")) {
                                    continue;
                                }

                                firstBtnIntent.putExtra(extraKey, extras.getString(key));
                            }
                            firstBtnIntent.addCategory(context.getPackageName());
                            // Needs the requestCode extra that showNotification sets; e.g. code 41
                            // gives 42 and 43 for the buttons, distinct from the content intent's
                            // 41, and Integer.MAX_VALUE + 1 wraps to a negative value.
                            final int requestCode = Integer.parseInt(intent.getStringExtra("requestCode")) + 1;

                            builder.addAction(firstBtnIconID, fb_title,
                                    PendingIntent.getBroadcast(context, requestCode, firstBtnIntent, PendingIntent.FLAG_CANCEL_CURRENT));

                            // Second button interactive
                            final Intent secondBtnIntent = new Intent(context, ObsalioBroadcastReceiver.class);
                            secondBtnIntent.setAction("com.obsalio.mobile.PUSH_ACTION_BUTTON_CLICKED");
                            extras.putString("clickedButtonTitle", sb_title);
                            extras.putString("clickedButton", "2");
                            extras.putString("sb_dismiss", String.valueOf(jsonObject.getBoolean("sb_dismiss")));

                            for (String key : extras.keySet()) {
                                String extraKey = key;
                                if (key.startsWith("sb_prm_")) {
                                    extraKey = EventValidator.removePrefix(key, "sb_prm_");
                                } else if (key.startsWith("fb_prm_")) {
                                    continue;
                                }
                                secondBtnIntent.putExtra(extraKey, extras.getString(key));
                            }

                            builder.addAction(secondBtnIconID, sb_title,
                                    PendingIntent.getBroadcast(context, requestCode + 1, secondBtnIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                        }
                    } else {
                        Logger.error("ObsalioIntentService", "Action set not found on device! Generating notification without action!");
                    }
                } catch (JSONException e) {
                    Logger.errorWithThrowable("ObsalioIntentService", "JSON Exception occurred. Details: ", e);
                }
            }
        }

        builder.setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Maximum priority needs API 16.
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        return builder;
    }

    static Intent buildLaunchIntent(Context context, Intent intent) {

        Intent pushIntent = null;
        // A _dl deep link is used only if some activity resolves its ACTION_VIEW intent; otherwise
        // the app's own activities are used.
        final String deeplinkUri = intent.getStringExtra("_dl");
        if (!TextUtils.isEmpty(deeplinkUri)) {
            pushIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUri));
            if (pushIntent.resolveActivity(context.getPackageManager()) == null) {
                Logger.warn("ObsalioIntentService", "Could not find any activity that handles " + deeplinkUri + "\n" +
                        "Check your Url Scheme configuration for which there should be an activity having intent-filter " +
                        "with action \"android.intent.action.VIEW\" in AndroidManifest.xml");
                pushIntent = null;
            }
        }

        if (pushIntent == null) {
            final String packageName = context.getPackageName();
            final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // The stored push activity class name defaults to the launcher activity's class, or
            // null when the package has no launch intent.
            final String appName = (launchIntent != null) ? launchIntent.getComponent().getClassName() : null;
            final String userPushActClass = LocalSession.getInstance(context).getString("ObsalioPushActivity", "class", appName);
            final boolean pushInboxEnabled = LocalSession.getInstance(context).getBoolean("pushInboxEnabled", "pushInboxEnabled");

            Class pushActivityClass = PushManager.activityClass;
            // The inbox opens when it is enabled, PushManager reports a rich or URL push and the
            // last push's sip is absent or "1"; if its class cannot be loaded,
            // PushManager.activityClass is used.
            if (pushInboxEnabled && (PushManager.isRichOrUrlPush() && (sip == null || sip.equals("1")))) {
                try {
                    pushActivityClass = Class.forName("com.obsalio.pushinbox.ObsalioPushInboxActivity");
                } catch (ClassNotFoundException e) {
                    Logger.errorWithThrowable("ObsalioIntentService", "Activity Class Not Found", e);
                }

                pushIntent = new Intent(context, pushActivityClass);

                pushIntent.putExtra("where", "fromNotification");
                // Passes the stored, or launcher, push activity class name on to the inbox
                // activity.
                pushIntent.putExtra("userPushActivity", LocalSession.getInstance(context).getString("ObsalioPushActivity", "class", appName));
            } else {
                try {
                    // When the class cannot be loaded, PushManager.activityClass is kept.
                    pushActivityClass = Class.forName(userPushActClass);
                } catch (ClassNotFoundException e) {
                    Logger.errorWithThrowable("ObsalioIntentService", "Activity class convert error!", e);
                }

                pushIntent = new Intent(context, pushActivityClass);
            }
        }

        // Push extras, including requestCode and push_clicked, are copied onto whichever intent
        // was chosen, deep links included.
        copyExtras(intent, pushIntent);

        return pushIntent;
    }

}
