/*
 * Sends GET requests to the service and maps the HTTP result to a response string or an
 * ObsalioException. sendRequest first requires a stored API key, appends fixed SDK parameters, the
 * install and session ids and any caller extras as a UTF-8 query string, sets the API key and SDK
 * headers, and executes with a new client each call. readBody collects the response entity, after
 * which the status code and, for bodies EventValidator accepts, the JSON code and message fields
 * decide whether the text is returned or an error is thrown.
 */
package com.obsalio.mobile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.obsalio.mobile.util.EventValidator;

public final class HttpConnectionUtils {
    /**
     * Timeouts in milliseconds: 15 s to connect, 50 s between reads, and the same 15 s to wait for
     * a pooled connection.
     */
    private static int connectTimeoutMs = 15000;
    private static int socketTimeoutMs = 50000;
    private static long connectionManagerTimeout = connectTimeoutMs;

    static String sendRequest(String url, Map extras) throws ObsalioException {
        SdkBootstrap.checkApiKeySet();

        // A null map is treated as no extras.
        if (extras == null) {
            extras = new HashMap();
        }

        List params = new LinkedList();
        params.add(new BasicNameValuePair("sdk", "android"));
        params.add(new BasicNameValuePair("sdkVersion", "2.9.1"));

        String iid = SdkBootstrap.getInstallId();
        params.add(new BasicNameValuePair("iid", iid));

        String sid = DeviceIdProvider.getSessionId();
        params.add(new BasicNameValuePair("sid", sid));

        Set paramSet = extras.keySet();

        String k;
        String v;
        // The loop header adds each pair after the body reads its key and value, so every extra
        // becomes one parameter after the fixed ones; keys and values must be Strings for the
        // casts to succeed.
        for (Iterator keyIterator = paramSet.iterator(); keyIterator.hasNext(); params.add(new BasicNameValuePair(k, v))) {
            k = (String) keyIterator.next();
            v = (String) extras.get(k);
        }

        String queryString = URLEncodedUtils.format(params, "UTF-8");
        // Example: a base ending in /track becomes /track?sdk=android&sdkVersion=2.9.1&iid=...,
        // while a base already ending in ? gets the query appended directly.
        if (!url.endsWith("?")) {
            url = url + '?';
        }

        url = url + queryString;

        String responseText;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeoutMs);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMs);
            ConnManagerParams.setTimeout(httpParams, connectionManagerTimeout);
            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            HttpGet request = new HttpGet(url);
            request.setHeader("X-obsalio-api-key", SdkBootstrap.getApiKey());
            request.addHeader("X-obsalio-sdk", "android");
            request.addHeader("X-obsalio-sdk-version", "2.9.1");
            HttpResponse response = client.execute(request);
            // A null response leaves the empty string as the result.
            responseText = "";
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                responseText = readBody(response);
                // A JSON body is checked here; any other body is returned only with a 200 status
                // (checked below).
                if (EventValidator.isValid(responseText)) {
                    String errorMessage;
                    try {
                        JSONObject responseJSON = new JSONObject(responseText);
                        // Example: a 404 with a JSON body throws the generic HTTP code message, a
                        // 400 or 500 throws the body's message field when present, and a 200
                        // continues to the code checks below.
                        if (statusCode != HttpStatus.SC_BAD_REQUEST && statusCode != HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                            if (statusCode != HttpStatus.SC_OK) {
                                errorMessage = "Http exception occurred with HTTP Code : " + statusCode;
                                throw new ObsalioException(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, errorMessage);
                            }

                            // A 200 response with code 5001 (limit) or 5003 (account type limit)
                            // becomes an error. Other codes pass through and the body is returned.
                            if (responseJSON.has("code") && responseJSON.has("message")) {
                                String errorCode = responseJSON.getString("code");
                                errorMessage = responseJSON.getString("message");
                                if (errorCode.equals("5001")) {
                                    throw new ObsalioException(ErrorCode.EC_LIMIT_EXCEEDED, errorMessage);
                                }
                                if (errorCode.equals("5003")) {
                                    throw new ObsalioException(ErrorCode.EC_ACCOUNT_TYPE_LIMIT, errorMessage);
                                }
                            }
                        } else if (responseJSON.has("message")) {
                            errorMessage = responseJSON.getString("message");
                            throw new ObsalioException(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, errorMessage);
                        } else {
                            errorMessage = "Http exception occurred with HTTP Code : " + statusCode;
                            throw new ObsalioException(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, errorMessage);
                        }
                    } catch (JSONException jsonException) {
                        // A non-JSON body is only logged; the status check below still applies.
                        Logger.errorWithThrowable("ObsalioConnectionUtils", "Can not read message", jsonException);
                    }
                }
                // Reached for a 200 that passed the JSON checks, for bodies EventValidator
                // rejects, and after a JSON parse failure; any status other than 200 fails here.
                if (statusCode != HttpStatus.SC_OK) {
                    throw new ObsalioException(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http exception occurred with HTTP Code : " + statusCode);
                }
            }
        } catch (ClientProtocolException protocolException) {
            // ClientProtocolException is a subclass of IOException, so it is caught first to keep
            // its own error code.
            throw new ObsalioException(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Client Protol Exception when connecting to Obsalio.");
        } catch (IOException ioException) {
            throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred when posting request.");
        } catch (ObsalioException obsalioException) {
            // Caught before the generic handler so the exceptions thrown above keep their error
            // codes instead of being wrapped.
            throw obsalioException;
        } catch (Exception exception) {
            // Any other exception, including runtime ones from the HTTP client, is wrapped in
            // IllegalActivityException with the original as cause.
            throw new IllegalActivityException("Exception occurred while executing your request. Probably Obsalio api call code is written on a main thread. Network operations must work on background threads on Android SDK version 3.1 or higher.", exception);
        }

        return responseText;
    }

    /**
     * Lines are joined without separators, so line breaks are dropped. A read error is logged and
     * thrown on; the stream is closed either way.
     */
    static String readBody(final HttpResponse response) throws IOException {
        // A response with no entity yields the empty string.
        String result = "";
        HttpEntity entity = response.getEntity();

        if (entity != null) {
            InputStream instream = null;
            try {
                instream = entity.getContent();
                // Decodes as UTF-8 whatever charset the response declares.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(instream, "utf8"));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
            } catch (Exception e) {
                Logger.error("parse", "Error is: " + e);
                throw e;
            } finally {
                if (instream != null) {
                    instream.close();
                }
            }
        }

        return result;
    }

}
