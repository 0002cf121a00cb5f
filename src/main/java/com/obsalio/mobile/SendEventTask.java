/*
 * Builds the envelope for one event from the key and data given by ObsalioEvent.postEvent and
 * posts it to the fireEvent endpoint. It uses the timeouts held in ObsalioEvent. When the response
 * is missing or not 200, or the send throws, the finished envelope goes to
 * ObsalioEvent.cacheUnsentEvent. That way UnsentEventsHandler can later resend it with
 * SendBulkEventTask in the same shape.
 */
package com.obsalio.mobile;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

final class SendEventTask extends AsyncCallbackTask {

    final String eventKey;
    final JSONObject data;

    SendEventTask(String eventKey, JSONObject data) {
        super(null);
        this.eventKey = eventKey;
        this.data = data;
    }

    private Void runInBackground() {

        try {
            // Envelope keys: "et" is the event key, "data" is the payload, "info" is optional and
            // "iid" is always included.
            Map objectMap = new HashMap();
            objectMap.put("et", eventKey);
            objectMap.put("data", data);

            JSONObject info = null;
            // "info" is the stored app info plus the current time in epoch milliseconds ("cts")
            // and "sid". If nothing is stored or it fails to parse, "info" is left out but the
            // event is still sent. If parsing succeeds but adding a field fails, the parsed object
            // is sent without that field.
            String appInfoStr = LocalSession.getInstance(SdkBootstrap.getAppContext()).getString("generalSettings", "appInfoStr", null);
            if (appInfoStr != null) {
                try {
                    info = new JSONObject(appInfoStr);
                    info.putOpt("cts", new Date().getTime());
                    info.put("sid", DeviceIdProvider.getSessionId());
                } catch (JSONException e) {
                    Logger.warningWithThrowable(ObsalioEvent.tag, "Error when converting application info to JSONObject", e);
                }
            }

            if (info != null) {
                objectMap.put("info", info);
            }

            objectMap.put("iid", SdkBootstrap.getInstallId());
            // This exact object is what gets cached on failure, so a later bulk send carries the
            // original "cts".
            JSONObject jsonObject = new JSONObject(objectMap);

            Logger.info(ObsalioEvent.tag, jsonObject.toString());

            String eventUrl = ApiUrls.baseUrl + "/event/1.0/fireEvent";

            // The static timeouts are read each time a task sends, so changes apply only to events
            // posted afterwards.
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, ObsalioEvent.connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, ObsalioEvent.socketTimeout);
            ConnManagerParams.setTimeout(httpParameters, ObsalioEvent.poolTimeout);

            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(eventUrl);
            httppost.setHeader("Content-Type", "application/json;charset=UTF-8");
            try {

                byte[] bytes = jsonObject.toString().getBytes("UTF-8");
                ByteArrayEntity entity = new ByteArrayEntity(bytes);
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httppost.setEntity(entity);

                httppost.setHeader("X-obsalio-api-key", SdkBootstrap.getApiKey());
                httppost.addHeader("X-obsalio-sdk", "android");
                httppost.addHeader("X-obsalio-sdk-version", "2.9.1");

                HttpResponse response = client.execute(httppost);
                if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    if (response != null) {
                        Logger.warn(ObsalioEvent.tag, response.getStatusLine().getStatusCode() + "");
                    }
                    // A missing response or any status other than 200 caches the event; only 200
                    // counts as sent.
                    ObsalioEvent.cacheUnsentEvent(eventKey, jsonObject);
                }
                else{
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                        Logger.info(ObsalioEvent.tag, eventKey + " sent! Data :" + data.toString());
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(ObsalioEvent.tag, "Sending event failed!", e);
                // Exceptions from the request, such as timeouts, are cached the same way as a bad
                // status.
                ObsalioEvent.cacheUnsentEvent(eventKey, jsonObject);
            } finally {
                httppost.abort();
                client.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            // Catches failures while building the envelope. Nothing is cached on this path.
            Logger.warningWithThrowable(ObsalioEvent.tag, "Sending event is failed.", e);
        }
        return null;
    }

    /**
     * Called by AsyncCallbackTask on the background thread. The result is always null.
     */
    @Override
    public final Object compute() {
        return runInBackground();
    }
}
