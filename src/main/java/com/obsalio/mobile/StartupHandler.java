/*
 * Runs the config step as an AsyncCallbackTask, whose return value or thrown exception is what
 * reaches the callback. It chooses between the cached config and a network fetch and loads
 * whichever it uses into AppConfig. A fetched config is persisted only after AppConfig has
 * accepted it. The stored JSON, its timestamp and the per-category action sets all live in
 * LocalSession prefs.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.util.EventValidator;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of SdkBootstrap.init: loads the app config (offer name and allowed services) off the
 * main thread, then reports to the init callback. onSuccess receives the config JSON as a String;
 * onError the ObsalioException when no config could be had.
 *
 * The config is fetched with GET ROOT/push/1.4/appconfig (ROOT = ApiUrls.apiUrl) plus the standard
 * query of HttpConnectionUtils. The endpoint is this SDK's own choice (the server path is not
 * known), so the SDK stand-in server serves it. Reply: {"code":1000,"message":"OK","result":{
 * "offerName":"...","services":["PUSH_BROADCAST",...],"actionSets":{"<category>":{"fbi","sbi",
 * "fbt","sbt","aa","fb_dismiss","sb_dismiss"}}}}; the bare config object without "result" is
 * accepted too, and "actionSets" is optional. Each action set is stored in prefs
 * notificationStyleActions under its category, where interactive notifications read it.
 *
 * A fresh cached config (under one minute old) is used without a request; a failed request falls
 * back to the cached config when there is one.
 */
final class StartupHandler extends AsyncCallbackTask {

    private StartupHandler(ResultCallback callback) {
        super(callback);
    }

    static void onInitialized(ResultCallback callback) {
        AsyncCallbackTask.execute(new StartupHandler(callback));
    }

    @Override
    public final Object compute() throws ObsalioException {
        LocalSession session = LocalSession.getInstance(SdkBootstrap.getAppContext());
        // Read before the freshness check, because both the fresh-cache path and the failure
        // fallback need it.
        String cachedConfig = session.getString("appConfigData", "appConfigDataJson", null);

        // When no refresh is needed, the request is skipped entirely and the cached string goes to
        // the callback.
        if (!AppConfig.needsRefresh()) {
            AppConfig.load(cachedConfig);
            return cachedConfig;
        }

        try {
            String config = fetchConfig();
            // load validates the config before anything is stored
            AppConfig.load(config);
            // The JSON and its timestamp are written only after load succeeded, so a config that
            // load rejects leaves the previous cache and its age in place, and the catch below can
            // still fall back to it.
            session.put("appConfigData", "appConfigDataJson", config);
            session.put("appConfigData", "appConfigLastUpdateTime", Long.valueOf(System.currentTimeMillis()));
            // Action sets are stored last, and a malformed actionSets block is only logged, so it
            // cannot fail an otherwise good config.
            storeActionSets(session, config);
            return config;
        } catch (ObsalioException e) {
            // Without a usable cache the fetch error reaches the callback's onError; isValid
            // treats a null cache and a blank cache alike.
            if (!EventValidator.isValid(cachedConfig)) {
                throw e;
            }
            Logger.warningWithThrowable("Obsalio", "App config can not be refreshed, the cached one is used.", e);
            AppConfig.load(cachedConfig);
            return cachedConfig;
        }
    }

    private static String fetchConfig() throws ObsalioException {
        String response;
        try {
            // The request's unchecked IllegalActivityException is caught and wrapped so that it
            // reaches the callback as a checked ObsalioException with its cause kept.
            response = HttpConnectionUtils.sendRequest(ApiUrls.apiUrl + "/push/1.4/appconfig", null);
        } catch (IllegalActivityException e) {
            throw new ObsalioException("App config request failed.", e);
        }
        if (!EventValidator.hasText(response)) {
            throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "App config is empty.");
        }
        try {
            JSONObject json = new JSONObject(response);
            // Unwraps the envelope: {"code":1000,"result":{"offerName":"x"}} yields
            // {"offerName":"x"}, while a reply with no result object is passed on whole.
            JSONObject result = json.optJSONObject("result");
            return (result != null ? result : json).toString();
        } catch (JSONException e) {
            throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "App config JSON is invalid.");
        }
    }

    private static void storeActionSets(LocalSession session, String config) {
        try {
            JSONObject actionSets = new JSONObject(config).optJSONObject("actionSets");
            if (actionSets == null) {
                return;
            }
            // Each category overwrites any action set stored earlier under the same name;
            // categories absent from the new config keep their old entries.
            for (Iterator i = actionSets.keys(); i.hasNext();) {
                String category = (String) i.next();
                // getJSONObject throws when a category value is not an object, which ends the
                // loop: categories iterated before it stay stored, and the rest are skipped.
                session.put("notificationStyleActions", category, actionSets.getJSONObject(category).toString());
            }
        } catch (JSONException e) {
            Logger.warningWithThrowable("Obsalio", "Action sets in the app config are invalid.", e);
        }
    }
}
