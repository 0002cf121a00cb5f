/*
 * Sends a cached array of events as one JSON body to the bulk endpoint on a background thread. On
 * HTTP 200 it clears the stored queue through ObsalioEvent.clearUnsentEvents. On any other status,
 * a null response or an exception, it only logs, so the cache stays for a later attempt.
 */
package com.obsalio.mobile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;

final class SendBulkEventTask extends AsyncCallbackTask {

    final JSONArray events;

    SendBulkEventTask(JSONArray events) {
        super(null);
        this.events = events;
    }

    private Void runInBackground() {
        String eventUrl = ApiUrls.baseUrl + "/event/1.0/fireEvent/bulk";

        // Unlike SendEventTask, this client gets no timeout parameters, so the library defaults
        // apply.
        HttpClient client = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(eventUrl);
        try {
            byte[] bytes = events.toString().getBytes("UTF-8");
            ByteArrayEntity entity = new ByteArrayEntity(bytes);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httppost.setEntity(entity);

            httppost.setHeader("X-obsalio-api-key", SdkBootstrap.getApiKey());
            httppost.addHeader("X-obsalio-sdk", "android");
            httppost.addHeader("X-obsalio-sdk-version", "2.9.1");

            //Execute and get the response.
            HttpResponse response = client.execute(httppost);
            if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                if (response != null) {
                    Logger.warn(ObsalioEvent.tag, response.getStatusLine().getStatusCode() + "");
                }
            }
            else{
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    Logger.info(ObsalioEvent.tag, "Bulk event sent! Data :" + events.toString());
                    // Clears the whole stored queue rather than removing only the entries in this
                    // batch.
                    ObsalioEvent.clearUnsentEvents();
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(ObsalioEvent.tag, "Sending bulk event failed!", e);
        } finally {
            // Runs on every path and releases the request and this task's own client.
            httppost.abort();
            client.getConnectionManager().shutdown();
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
