package com.obsalio.mobile;

import android.content.Context;

/**
 * Provides a convenience method for starting Geofence.
 */
public final class GeofenceManager {

    /**
     * Saves the given settings for the geofence service.
     *
     * @param geofenceConfig Desired settings.
     * @param context        Context for the location service.
     * @throws ObsalioException if the RICHPUSH_GEOFENCE service is not allowed.
     */
    public static void start(GeofenceConfig geofenceConfig, Context context) throws ObsalioException {
        // Throws before anything is stored if the service is not allowed.
        AppConfig.requireServiceAllowed("RICHPUSH_GEOFENCE");
        LocationService.setContext(context);
        LocationService.saveGeoFenceSettings(geofenceConfig);
    }

}
