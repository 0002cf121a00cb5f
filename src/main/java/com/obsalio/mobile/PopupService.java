/*
 * Fetches pop-up messages from the push service, keeps the raw list in a disk cache entry, and
 * holds the messages matching each event type in memory. enable checks that PUSH_POPUP is allowed
 * and, if a reset left a fetch pending, starts a PopupTask. That task calls fetchPopups, which
 * sends the request and hands the response to parseResponse. parseResponse replaces the cached
 * list and refreshes the "nm:OpenAppEvent" entry through loadPopups, which reads the cache, parses
 * each entry into a RichPushMessage and stores the matches in popupsByEvent. All state is static,
 * and loadPopups and fetchPopups do nothing while the service is disabled.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.util.EventValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>PopupService fetches, caches and filters pop-up messages by event type.</b>
 */
public final class PopupService {

    private static PopupService instance;
    /**
     * Writes synchronize on the map itself; an event type with no matches gets no put, so an older
     * list for it stays in place.
     */
    protected static Map popupsByEvent = new HashMap<String, List<RichPushMessage>>();
    private static String TAG = "Obsalio Popup Service";
    private static boolean enabled = false;
    /**
     * Set only by reset, so the first enable after a reset starts a fetch; a plain first enable
     * does not.
     */
    private static boolean pendingEnable = false;
    /**
     * Cleared by parseResponse and by PopupCallback; reset sets it back to true only when the
     * service was enabled.
     */
    static boolean initialFetch = true;

    /**
     * The pop-up listener field.
     */
    protected static PopupListener listener = null;

    private PopupService() {
    }

    /**
     * @return instance of PopupService
     */
    protected static PopupService getInstance() {
        if (instance == null) {
            instance = new PopupService();
        }
        return instance;
    }

    private static List parsePopups(JSONArray arr) {
        List result = new ArrayList<RichPushMessage>();
        // Entries missing a field are logged and skipped, so the result can be shorter than the
        // array; a non-numeric date string throws NumberFormatException, which this catch does not
        // handle.
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject obj = arr.getJSONObject(i);
                RichPushMessage message = new RichPushMessage();
                message.setEventType(obj.getString("eventType"));
                message.setRichPushHtml(obj.getString("richPushHtml"));
                message.setNotificationId(obj.getString("notificationId"));
                message.setTitle(obj.getString("title"));
                message.setCreateDate(new Date(Long.valueOf(obj.getString("createDate"))));
                message.setSendDate(new Date(Long.valueOf(obj.getString("sendDate"))));
                // Only the exact string "READ" marks a message as read; any other status counts as
                // unread.
                message.setRead(obj.getString("readStatus").equals("READ"));
                message.setAutoTriggerOption(obj.getString("autoTriggerOption"));
                result.add(message);
            } catch (JSONException e) {
                Logger.errorWithThrowable(TAG, "Invalid JSON", e);
            }
        }
        return result;
    }

    /**
     * Parses response.
     *
     * @param response the response
     * @return the json array
     * @throws ObsalioException ObsalioException the obsalio exception
     */
    static JSONArray parseResponse(String response) throws ObsalioException {
        JSONArray result = new JSONArray();
        // An empty response returns an empty array without touching the cache; text without a
        // "result" array throws EC_INVALID_JSON and leaves initialFetch unchanged.
        if (EventValidator.isNotEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                result = obj.getJSONArray("result");
            } catch (JSONException e) {
                throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "JSON is invalid.");
            }
            if (result != null) {
                // Only a non-empty result replaces the cache, so an empty array from the server
                // keeps the pop-ups cached earlier.
                if (result.length() > 0) {
                    String plainJson = result.toString();
                    try {
                        DiskCache.removeEntries(DiskCache.getHashedKey("ObsalioPopupList"));
                        DiskCache.writeEntry(DiskCache.getHashedKey("ObsalioPopupList"), plainJson);
                        getInstance();
                        // Right after caching, the open-app pop-ups are filtered into
                        // popupsByEvent so they are ready for that event.
                        loadPopups("nm:OpenAppEvent");
                    } catch (IOException e) {
                        Logger.errorWithThrowable(TAG, "Exception occurred while adding popups to cache.", e);
                    }
                }
            } else {
                result = new JSONArray();
            }
        }
        PopupService.initialFetch = false;
        return result;
    }

    private static void filterAndCache(List popups, String eventType) {
        // Filters the caller's list in place through the iterator; for event types [A, B, A] and
        // eventType A, two messages are stored under A.
        for (Iterator iterator = popups.iterator(); iterator.hasNext(); ) {
            RichPushMessage popup = (RichPushMessage) iterator.next();
            if (!eventType.equals(popup.getEventType()))
                iterator.remove();
        }

        if (popups.size() > 0) {
            synchronized (popupsByEvent) {
                popupsByEvent.put(eventType, popups);
            }
        }
    }

    static void enable() throws ObsalioException {
        // A disallowed service throws here, before enabled changes.
        AppConfig.requireServiceAllowed("PUSH_POPUP");

        enabled = true;
        if (pendingEnable) {
            PopupCallback callback = new PopupCallback();
            AsyncCallbackTask.execute(new PopupTask(callback));
            // Cleared once the task is scheduled, so a second enable call does not start another
            // fetch.
            pendingEnable = false;
        }
    }

    /**
     * Reads the cached pop-ups and keeps those matching the given event type.
     *
     * @param eventType the event type to match
     */
    protected static void loadPopups(String eventType) {
        if (enabled) {
            String popups = null;
            try {
                popups = DiskCache.readEntry(DiskCache.getHashedKey("ObsalioPopupList"));
            } catch (IOException e) {
                // A read failure is logged and then treated like an empty cache.
                Logger.errorWithThrowable(TAG, "Exception occurred while reading popups from cache.", e);
            }
            if (EventValidator.isNotEmpty(popups)) {
                try {
                    filterAndCache(parsePopups(new JSONArray(popups)), eventType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets saved pop-ups
     */
    static void reset() {
        // The cache and the map are cleared in every case; the flags are reset only for an enabled
        // service, which then needs enable again, and that call fetches because pendingEnable is
        // true.
        DiskCache.removeEntries(DiskCache.getHashedKey("ObsalioPopupList"));
        synchronized (popupsByEvent) {
            popupsByEvent.clear();
        }
        if (enabled) {
            enabled = false;
            instance = null;
            listener = null;
            pendingEnable = true;
            initialFetch = true;
        }
    }

    /**
     * Fetches popups.
     *
     * @return the list
     * @throws ObsalioException the obsalio exception
     */
    static List fetchPopups() throws ObsalioException {
        // While disabled, no request is sent and an empty list is returned.
        if (!enabled) {
            return new ArrayList<RichPushMessage>();
        }

        String url = ApiUrls.serviceUrl + "/push/1.4/notification";
        Map parameters = new HashMap<String, String>();
        // "max" is the largest int, sent as "2147483647".
        parameters.put("max", String.valueOf(Integer.MAX_VALUE));
        List params = new ArrayList<String>();
        params.add("POPUP");

        // The type filter goes out as JSON array text: ["POPUP"].
        parameters.put("pushType", new JSONArray(params).toString());

        String responseString = HttpConnectionUtils.sendRequest(url, parameters);

        SdkBootstrap.applyPendingApiKey();

        // Besides returning the array, parseResponse rewrites the cache; the returned list holds
        // every parsed message, whatever its event type.
        JSONArray popups = parseResponse(responseString);
        return parsePopups(popups);
    }
}
