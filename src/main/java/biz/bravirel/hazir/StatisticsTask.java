/*
 * Daily upload of today's search counts. The constructor fixes the date string, doInBackground
 * reads that date's rows, builds the JSON body and POSTs it, and onPostExecute records the date
 * only on success. Because the date is fixed at construction, a run that passes midnight still
 * sends and records the day it started.
 */
package biz.bravirel.hazir;

import android.os.AsyncTask;
import android.util.Log;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.DosageEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Sends today's searches (BEN_KIMIM rows dated today) to the app's data server, once a day.
 *
 * Request: POST &lt;url&gt;, Content-Type application/json; charset=utf-8
 * <pre>
 * {
 *   "date": "05.03.2015",
 *   "searches": [{"ARAMA_ID": 12, "ARAMA_SAYISI": 3, "ARAMA_TIPI": 1, "EKLENME_TARIHI": "05.03.2015"}, ...]
 * }
 * </pre>
 * Dates are in AppUtils.dateFormat; ARAMA_TIPI 1 is a drug search (ARAMA_ID = drug ID), 2 an
 * active-ingredient search (ARAMA_ID = ingredient ID).
 * Reply: HTTP 200 means stored; then STATISTIC_DATE becomes today and nothing more is sent today.
 * Any other reply, or a server that cannot be reached, leaves STATISTIC_DATE as it was.
 */
final class StatisticsTask extends AsyncTask<String, Void, Boolean> {
    final FirstClass activity;
    private final String today;

    StatisticsTask(FirstClass firstClass) {
        this.activity = firstClass;
        // Formatted once, so the query, the body's date and STATISTIC_DATE all use the same
        // string.
        this.today = AppUtils.dateFormat.format(Calendar.getInstance().getTime());
    }

    @Override
    protected final Boolean doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            JSONArray searches = new JSONArray();
            // With no rows for today, a body with an empty searches array is still sent.
            for (DosageEntry search : DatabaseHolder.secondary.getSearchesByDate(today)) {
                JSONObject row = new JSONObject();
                row.put("ARAMA_ID", search.getHour());
                row.put("ARAMA_SAYISI", search.getMinute());
                row.put("ARAMA_TIPI", search.getDayOfWeek());
                row.put("EKLENME_TARIHI", search.getCreatedAt());
                searches.put(row);
            }
            JSONObject statistics = new JSONObject();
            statistics.put("date", today);
            statistics.put("searches", searches);
            // The body is built before connecting, so its byte count is known for fixed-length
            // streaming and a JSON error never opens a connection.
            byte[] body = statistics.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                // The stream is closed even when write throws; the exception then reaches the
                // outer catch.
                out.close();
            }
            // Only 200 counts: 201 or 204, for example, leave today unmarked.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException | JSONException | RuntimeException e) {
            Log.w("CEPILAC", "Statistics not sent: " + e);
            return Boolean.FALSE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        // success is never null, because every path of doInBackground returns a value.
        if (success) {
            activity.preferencesEditor.putString("STATISTIC_DATE", today);
            activity.preferencesEditor.commit();
        }
    }
}
