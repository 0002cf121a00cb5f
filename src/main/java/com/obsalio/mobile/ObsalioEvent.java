/*
 * Posts analytics events and keeps a local queue of the ones that failed to send. Public entry
 * points check their input and then call postEvent, which starts a background SendEventTask and
 * schedules the shared EventQueueWorker with the UnsentEventsHandler. When a send fails, the task
 * calls cacheUnsentEvent. That method appends the payload to a JSON array string stored in
 * LocalSession under "UNSENDED_EVENTS" and keeps at most 50 entries. The handler later reads the
 * array through getUnsentEvents to send it in bulk. The activity start and stop hooks only pass
 * the activity on to SessionManager after a null check.
 */
package com.obsalio.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obsalio.mobile.util.EventValidator;

/**
 * This class can be used to post custom events. It can be also used for sending application open\close events and
 * Push Click events.
 */
public final class ObsalioEvent {

    /**
     * Both are created on the first postEvent and reused by every later post. The worker gets the
     * handler only once, when it is created.
     */
    private static EventQueueWorker sender;
    private static Handler handler;

    /**
     * Log tag shared with SendEventTask and SendBulkEventTask.
     */
    static String tag = "Obsalio Event";

    /**
     * Timeouts in milliseconds that SendEventTask reads each time it sends: this one is the wait
     * for a pooled connection, and the next two are the connect and socket-read timeouts.
     */
    static long poolTimeout = 10000;

    static int connectTimeout = 10000;

    static int socketTimeout = 30000;

    /**
     * Builds one single-key object per screen, mapping the screen name to its duration divided by
     * 1000, in the map's key-set order. A JSONException skips only that screen and keeps the rest.
     */
    private static JSONArray buildTips(Map<String, ActivityRecord> tips) {
        Set<String> nameSet = tips.keySet();
        JSONArray tipsList = new JSONArray();
        for (String screenName : nameSet) {
            try {
                JSONObject tip = new JSONObject();
                tip.put(screenName, tips.get(screenName).duration / 1000);
                tipsList.put(tip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tipsList;
    }

    /**
     * Drops the whole cached queue. It is called after a successful bulk send and by the handler's
     * one-time reset.
     */
    public static void clearUnsentEvents(){
        LocalSession.getInstance(SdkBootstrap.getAppContext()).clear("UNSENDED_EVENTS");
    }

    /**
     * The close event is always posted. "tas" and "tips" are added only when an open time is known
     * (non-zero) and the elapsed whole seconds are positive. Otherwise the payload is empty.
     */
    protected static void sendCloseAppEvent(long openTime, long closeTime, Map<String, ActivityRecord> tips) {
        JSONObject data = new JSONObject();
        if (openTime != 0) {
            // Whole-second interval: open 1000 and close 6500 give 5. A gap under one second gives
            // 0, which leaves the data out.
            Long interval = (closeTime - openTime) / 1000;
            if (interval > 0) {
                try {
                    data.put("tas", interval);
                    data.put("tips", buildTips(tips));
                } catch (JSONException e) {
                    Logger.warningWithThrowable(tag, "Sending event is failed. Invalid JSON.", e);
                }
            }
        }
        try {
            // Failures are logged and not rethrown, so callers of this method never see them.
            ObsalioEvent.postEvent("nm:CloseAppEvent", data);
        } catch (ObsalioException e) {
            Logger.warningWithThrowable(tag, "Sending event is failed.", e);
        }
    }

    /**
     * This method must be called in the onStart method of all activities. It helps with measuring user session time.
     *
     * @param activity Used for tracking  activity open events for your application screens.
     */
    public static void onActivityStart(Activity activity) {
        // A null activity throws IllegalActivityException before SessionManager is touched.
        checkActivity(activity);
        SessionManager.getInstance().onActivityStarted(activity);
    }

    @Deprecated
    public static void handlePushIntent(Intent intent) {
        if (intent != null) {
            intent.removeExtra("obsalio_push_type");
            intent.removeExtra("sip");
            intent.removeExtra("obsalio_vibration");
            intent.removeExtra("obsalio_sound_path");
            String isPushClicked = intent.getStringExtra("push_clicked");
            if (isPushClicked != null && isPushClicked.equals("push_clicked")) {
                intent.removeExtra("push_clicked");
                sendPushClickedEvent(intent);
            }
        }
    }

    /**
     * Use this method to post your custom events.
     *
     * @param eventKey The key of the event. It can not start with "nm:" and can not contain . or $ characters.
     * @param data     is the data that will be sent with your event. Can be null if you have no data to send.
     */
    public static void sendCustomEvent(String eventKey, JSONObject data)
            throws ObsalioException {
        // These checks apply only to this public path. Keys prefixed "nm:" are reserved for the
        // SDK's own events, which call postEvent directly.
        if (eventKey.startsWith("nm:"))
            throw new ObsalioException(
                    ErrorCode.EC_INVALID_KEY,
                    "Your custom event key can not start with 'nm:', use another prefix.");
        else if (eventKey.contains(".") || eventKey.contains("$"))
            throw new ObsalioException(ErrorCode.EC_INVALID_KEY,
                    "Your custom event key can not contain . or $ character");

        ObsalioEvent.postEvent(eventKey, data);
    }

    /**
     * The intent is read only when fromPushClick is true. Any exception is logged and swallowed,
     * including a NumberFormatException from a non-numeric "clickedButton" or an ObsalioException
     * from postEvent.
     */
    protected static void sendOpenAppEvent(boolean fromPushClick, Intent intent) {

        JSONObject data = new JSONObject();
        try {

            if (fromPushClick) {

                if (intent.hasExtra("clickedButton")) {

                    data.put(
                            "btn",
                            Integer.parseInt(intent
                                    .getStringExtra("clickedButton")));
                }

                data.put("pid", ObsalioIntentService.getPushId());
                data.put("pt", ObsalioIntentService.getPushType());
            }

            ObsalioEvent.postEvent("nm:OpenAppEvent", data);

        } catch (Exception e) {
            Logger.warningWithThrowable(tag, "Sending app open event is failed.", e);
        }
    }

    /**
     * Returns 0 when nothing is stored, and sendCloseAppEvent treats 0 as no known open time.
     */
    protected static long getAppOpenTime() {
        return LocalSession.getInstance(SdkBootstrap.getAppContext()).getLong(
                "ObsalioEvent", "APP_OPEN_TIME", 0);
    }

    /**
     * Copies every element except index 0, so the oldest cached event is lost. For example, 51
     * entries become 50.
     */
    private static JSONArray dropOldestEvent(JSONArray eventList) throws JSONException {
        JSONArray newEventList = new JSONArray();
        for (int i = 1; i < eventList.length(); i++) {
            newEventList.put(eventList.get(i));
        }

        Logger.info(tag, "New array size: " + newEventList.length());
        return newEventList;
    }

    /**
     * This method must be called in the onStop method of all activities. It helps with measuring user session time.
     *
     * @param activity Used for tracking activity stop events for your application screens.
     */
    public static void onActivityStop(Activity activity) {
        checkActivity(activity);

        SessionManager.getInstance().onActivityStopped(activity);
    }

    /**
     * "as" is "1" when DeviceUtils is initialized or a button was clicked, and absent otherwise.
     * Errors are logged, never thrown.
     */
    protected static void sendPushClickedEvent(Intent intent) {
        JSONObject data = new JSONObject();
        try {

            if (DeviceUtils.isInitialized()) {
                data.put("as", "1");
            }

            if (intent.hasExtra("clickedButton")) {
                data.put(
                        "btn",
                        Integer.parseInt(intent
                                .getStringExtra("clickedButton")));
                data.put("as", "1");

            }
            data.put("pid", ObsalioIntentService.getPushId());
            data.put("pt", ObsalioIntentService.getPushType());


            ObsalioEvent.postEvent("nm:PushClickedEvent", data);

        } catch (Exception e) {
            Logger.warningWithThrowable(tag, "Error when sending app open analytic for push click.", e);
        }
    }

    /**
     * Checks the key, prepares the data, loads popups, queues the network send and schedules the
     * worker, in that order. It returns before the network call, so send failures reach
     * cacheUnsentEvent, not the caller.
     */
    public static void postEvent(String eventKey, JSONObject data) throws ObsalioException {

        if (!EventValidator.isNotEmpty(eventKey))
            throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "Event key is required!");
        // Any key without the "nm:" prefix counts as custom and has to pass the custom-event
        // service check.
        boolean custom = eventKey.startsWith("nm:") ? false : true;
        if (custom)
            AppConfig.requireServiceAllowed("CUSTOM_EVENT");

        // A null payload is replaced by an empty object, so the task always sends a "data" field.
        if (data == null) data = new JSONObject();

        // Popups are loaded for every event except these four SDK events.
        if (!(eventKey.equals("nm:CloseAppEvent") || eventKey.equals("nm:OpenAppEvent") ||
                eventKey.equals("nm:PopupShownEvent") || eventKey.equals("nm:UserLocationChangedEvent"))) {
            PopupService.getInstance().loadPopups(eventKey);
        }

        AsyncCallbackTask.execute(new SendEventTask(eventKey, data));

        // The handler runs on the main looper, whichever thread posts first.
        if (handler == null)
            handler = new UnsentEventsHandler();

        if (sender == null) {
            sender = new EventQueueWorker();
            sender.setHandler(handler);
        }

        // Runs after every post, not only the first.
        sender.schedule(SdkBootstrap.getAppContext());
    }

    private static void checkActivity(Activity a){
        if(a == null){
            throw new IllegalActivityException("Activity can not be null in onStart and onStop methods of ObsalioEvent!");
        }
    }

    /**
     * Read-modify-write of the stored array: parse it, append the event, cap it at 50, and write
     * it back. If the stored text fails to parse, the error is logged and nothing is written, so
     * this event is not cached.
     */
    static void cacheUnsentEvent(String eventKey, JSONObject jsonObject){
        Logger.error(tag, eventKey + " can not be sent!");

        try {
            String eventQueue = LocalSession.getInstance(SdkBootstrap.getAppContext()).getString("UNSENDED_EVENTS", "UNSENDED_EVENTS", null);
            JSONArray eventQueueArr = new JSONArray();
            if(EventValidator.isNotEmpty(eventQueue))
                eventQueueArr = new JSONArray(eventQueue);

            eventQueueArr.put(jsonObject);
            // keep at most 50 cached events
            if(eventQueueArr.length() > 50)
                eventQueueArr = dropOldestEvent(eventQueueArr);

            // The whole array is rewritten as a single string on every call.
            LocalSession.getInstance(SdkBootstrap.getAppContext()).put("UNSENDED_EVENTS", "UNSENDED_EVENTS", eventQueueArr.toString());
        }catch (JSONException e){
            Logger.errorWithThrowable(tag, "Event cannot be saved to cache!", e);
        }
    }

    /**
     * Never returns null: an empty array comes back when nothing is stored or the stored text
     * fails to parse.
     */
    static JSONArray getUnsentEvents(){
        JSONArray eventQueueArr = new JSONArray();
        String eventQueue = LocalSession.getInstance(SdkBootstrap.getAppContext()).getString("UNSENDED_EVENTS", "UNSENDED_EVENTS", null);
        if(EventValidator.isNotEmpty(eventQueue)) {
            try {
                eventQueueArr = new JSONArray(eventQueue);
            }catch(JSONException ex){
                eventQueueArr = new JSONArray();
            }
        }

        return  eventQueueArr;
    }

}
