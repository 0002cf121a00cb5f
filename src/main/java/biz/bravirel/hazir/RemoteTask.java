/*
 * Fetches the server's news reply on a worker thread and applies it on the main thread.
 * doInBackground returns the parsed JSON, or null on any failure. onPostExecute then handles
 * statistic, notification and update in that order, comparing each number with the stored one so
 * that a dialog appears only for a newer item. Of the three, this task itself writes only
 * LAST_STATISTIC_NUMBER.
 */
package biz.bravirel.hazir;

import android.os.AsyncTask;
import android.util.Log;

import com.obsalio.mobile.util.EventValidator;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the app's data server for news at startup.
 *
 * Request: GET &lt;url&gt;
 * Reply (200, application/json, UTF-8):
 * <pre>
 * {
 *   "notification": {"number": 4, "title": "...", "message": "..."} | null,
 *   "update":       {"number": 12} | null,
 *   "statistic":    {"number": 1}
 * }
 * </pre>
 * - notification: shown in a dialog when number &gt; LAST_NOTIFICATION_NUMBER (the dialog's read
 *   button stores the number).
 * - update: the update dialog is offered when number &gt; LAST_UPDATE_NUMBER and
 *   GUNCELLE_TEKRAR_SORMA is not set.
 * - statistic: stored as LAST_STATISTIC_NUMBER; a nonzero value switches the daily statistics
 *   upload on, 0 switches it off.
 * A server that cannot be reached, or any other reply, changes nothing.
 */
final class RemoteTask extends AsyncTask<String, Void, JSONObject> {
    final FirstClass activity;

    RemoteTask(FirstClass firstClass) {
        this.activity = firstClass;
    }

    @Override
    protected final JSONObject doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Connecting gives up after 10 s and each read after 30 s; a timeout is an IOException
            // and ends as null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new JSONObject(EventValidator.readStream(connection.getInputStream()));
        } catch (IOException | JSONException | RuntimeException e) {
            Log.w("CEPILAC", "Server info not available: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onPostExecute(JSONObject reply) {
        // The activity may have been closed while the request ran; in that case nothing is written
        // and no dialog is shown.
        if (reply == null || activity.isFinishing()) {
            return;
        }
        JSONObject statistic = reply.optJSONObject("statistic");
        if (statistic != null) {
            activity.preferencesEditor.putInt("LAST_STATISTIC_NUMBER", statistic.optInt("number", 0));
            activity.preferencesEditor.commit();
        }
        JSONObject notification = reply.optJSONObject("notification");
        if (notification != null) {
            int number = notification.optInt("number", 0);
            // A notification without a number reads as 0, so with nothing stored (also 0) it is
            // not shown.
            if (number > activity.preferences.getInt("LAST_NOTIFICATION_NUMBER", 0)) {
                FirstClass.showNotificationDialog(activity, notification.optString("title"),
                        notification.optString("message"), Integer.valueOf(number));
            }
        }
        JSONObject update = reply.optJSONObject("update");
        if (update != null) {
            // Example: with 11 stored, a reply of 12 and the flag unset, the dialog is offered; a
            // reply of 11, or the flag set, offers nothing.
            if (update.optInt("number", 0) > activity.preferences.getInt("LAST_UPDATE_NUMBER", 0)
                    && !activity.preferences.getBoolean("GUNCELLE_TEKRAR_SORMA", false)) {
                FirstClass.showUpdateDialog(activity);
            }
        }
    }
}
