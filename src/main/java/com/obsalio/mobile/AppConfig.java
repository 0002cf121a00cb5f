/*
 * Holds the app's plan configuration in one shared instance: load parses a JSON object with
 * offerName and a services string array into it, using the JSON cached in LocalSession when the
 * given string fails EventValidator. needsRefresh tells callers when that cache is stale, and
 * isServiceAllowed and requireServiceAllowed gate features on the loaded services list.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.util.EventValidator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppConfig {

    /**
     * An empty list, as before any successful load, allows every service.
     */
    private List services = new ArrayList();
    private String offerName;

    /**
     * Single shared holder whose fields load overwrites in place.
     */
    protected static AppConfig instance = new AppConfig();

    /**
     * Keeps the strings in array order, duplicates included.
     */
    private static List parseServices(JSONArray jsonArray) throws JSONException {

        List list = new ArrayList();

        for(int i = 0; i < jsonArray.length(); i++) {
            String feature = jsonArray.getString(i);
            list.add(feature);
        }
        return list;
    }

    /**
     * Falls back to the cached JSON when the argument is not valid; with nothing cached either, it
     * throws EC_INVALID_JSON. offerName is assigned before services are parsed, so a bad services
     * array leaves the new offerName with the old services.
     */
    protected static void load(String appConfigString) throws ObsalioException{

        if (!EventValidator.isValid(appConfigString)) {
            appConfigString = LocalSession.getInstance(SdkBootstrap.getAppContext()).getString("appConfigData", "appConfigDataJson", "");
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(appConfigString);
            instance.offerName = jsonObject.getString("offerName");
            JSONArray jsonArray = jsonObject.getJSONArray("services");
            instance.services = parseServices(jsonArray);
        } catch (JSONException e) {
            throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "JSON convert error in AppConfig creator! JSON is empty or invalid!");

        }
    }

    protected static boolean needsRefresh() {

        LocalSession localSession = LocalSession.getInstance(SdkBootstrap.getAppContext());
        long lastUpdateTime = localSession.getLong("appConfigData", "appConfigLastUpdateTime", 0L);

        // With no stored time the default 0 is used, so the difference is the whole clock value
        // and far exceeds 60000.
        final long timePassed = System.currentTimeMillis() - lastUpdateTime;

        // Refresh after 60 s or when no JSON is cached; e.g. an update 30,000 ms ago returns false
        // only if cached JSON exists.
        return (timePassed >= 60000L) || localSession.getString("appConfigData", "appConfigDataJson", null) == null;
    }

    protected static boolean isServiceAllowed(String service) {

        if (!EventValidator.isValid(service))
            return false;

        // With services ["push"], "push" gives true and "geo" false; with an empty list both give
        // true.
        if (instance.services.size() > 0) {
            return instance.services.contains(service);
        }
        return true;
    }

    protected static void requireServiceAllowed(String service) throws ObsalioException {

        if (!isServiceAllowed(service))
            throw new ObsalioException(ErrorCode.EC_ACCOUNT_TYPE_LIMIT, "Your account plan is not allowed to do this action: " + service);
    }
}
