/*
 * A started service that turns fused-location updates into analytics events. onCreate builds a
 * LocationRequest from geofence settings that saveGeoFenceSettings stored in LocalSession, and
 * creates a Google Play services API client. onStartCommand connects the client, onConnected
 * requests updates, and each onLocationChanged posts a user-location event and updates the stored
 * app info. The static appContext must be set through setContext before saveGeoFenceSettings or
 * startLocationService run; onLocationChanged later replaces it with the application context. When
 * the service is not allowed, onLocationChanged stops the service; onDestroy removes updates
 * before disconnecting.
 */
package com.obsalio.mobile;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service
        implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener
{
    /**
     * Shared by the static helpers and the running service; null until setContext or the first
     * location update sets it.
     */
    private static Context appContext;
    /**
     * Built in onCreate; every later callback relies on it being set.
     */
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    /**
     * Filled from stored settings in onCreate and again on untagged starts, and handed to the
     * location API only in onConnected.
     */
    private LocationRequest locationRequest;

    private void removeLocationUpdates()
    {
        // Removal is attempted only on a connected client.
        if (this.apiClient.isConnected())
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this);
    }

    public static void setContext(Context paramContext)
    {
        appContext = paramContext;
    }

    public static void saveGeoFenceSettings(GeofenceConfig paramGeofenceConfig)
    {
        LocalSession localLocalSession = LocalSession.getInstance(appContext);
        // Stored keys don't all match the config names: radius is saved as intervalMeters.
        localLocalSession.put("geoFenceSettings", "intervalSeconds", Long.valueOf(paramGeofenceConfig.getInterval()));
        localLocalSession.put("geoFenceSettings", "intervalMeters", Long.valueOf(paramGeofenceConfig.getRadius()));
        localLocalSession.put("geoFenceSettings", "priority", Integer.valueOf(paramGeofenceConfig.getPriority()));
        // Stored as given and later used as milliseconds, unlike intervalSeconds.
        localLocalSession.put("geoFenceSettings", "fastestInterval", Long.valueOf(paramGeofenceConfig.getFastestInterval()));
    }

    protected static void startLocationService(String comesFrom)
    {
        Intent intent = new Intent(appContext.getApplicationContext(), 
                LocationService.class);
        intent.putExtra("nm_comes_from",comesFrom);
        // Counts manifest services that match the intent; with none, only a warning is logged and
        // nothing starts.
        int check = appContext.getPackageManager().queryIntentServices(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size();
        if (check > 0)
            appContext.getApplicationContext().startService(intent);
        else
            Logger.warn("Acme LocationService", "You did not include LocationService definition in your application. Location tracking can not be started.add this line to Manifest.xml file: <service android:name=\"com.obsalio.mobile.LocationService\" />");
    }

    private long getFastestInterval()
    {
        LocalSession localLocalSession = LocalSession.getInstance(getApplicationContext());
        // Defaults are 10000 ms here, then 900 s (15 minutes) and 150 m below.
        return localLocalSession.getLong("geoFenceSettings", "fastestInterval", 10000L);
    }

    private long getIntervalSeconds()
    {
        LocalSession localLocalSession = LocalSession.getInstance(getApplicationContext());
        return localLocalSession.getLong("geoFenceSettings", "intervalSeconds", 900L);
    }

    private long getIntervalMeters()
    {
        LocalSession localLocalSession = LocalSession.getInstance(getApplicationContext());
        return localLocalSession.getLong("geoFenceSettings", "intervalMeters", 150L);
    }

    private int getPriority()
    {
        LocalSession localLocalSession = LocalSession.getInstance(getApplicationContext());
        // No default is given here; the result for a missing key depends on LocalSession.getInt.
        return localLocalSession.getInt("geoFenceSettings", "priority");
    }

    // Connection to Google Play services suspended.
    @Override
    public final void onConnectionSuspended(int paramInt)
    {
        removeLocationUpdates();
    }

    // New location received from the fused location provider.
    @Override
    public final void onLocationChanged(Location location)
    {
        // Both this class and the bootstrap get the application context before anything else runs.
        appContext = getApplicationContext();
        SdkBootstrap.setAppContext(getApplicationContext());
        try
        {
            // If the service is not allowed, the service stops itself and this update is dropped.
            AppConfig.requireServiceAllowed("RICHPUSH_GEOFENCE");
        }
        catch (ObsalioException localObsalioException)
        {
            Logger.errorWithThrowable("Acme LocationService", "Location Service is being destroyed... Cause: ", localObsalioException);
            // After the stop request, this update is not posted.
            if (appContext == null)
                appContext = SdkBootstrap.getAppContext();
            appContext.stopService(new Intent(appContext, LocationService.class));
            return;
        }
        String userLocation = location.getLatitude() + "," + location.getLongitude();
        Log.i("Acme LocationService", "Location update received: Location is: " + userLocation);
        JSONObject eventData = new JSONObject();
        try
        {
            eventData.put("uloc", userLocation);
            int check = 0;
            // Without GET_TASKS the app is always reported as in the background; with it, a top
            // task from this package sets check to 1, so "bg" becomes "false".
            if (DeviceUtils.hasPermission(appContext, "android.permission.GET_TASKS"))
            {
                List<ActivityManager.RunningTaskInfo> localList = ((ActivityManager) getSystemService("activity")).getRunningTasks(1);
                if ((localList.size() > 0) && (localList.get(0).topActivity.getPackageName().equals(getApplicationContext().getPackageName())))
                    check = 1;
            }
            // Stored as the string "true" or "false".
            eventData.put("bg", "" + (check == 0));
            LocalSession localLocalSession = LocalSession.getInstance(getApplicationContext());
            String appInfoStr = localLocalSession.getString("generalSettings", "appInfoStr", null);
            // Stored app info JSON gets its "loc" replaced; malformed JSON is logged and the event
            // is still posted.
            if (appInfoStr != null)
                try
                {
                    JSONObject localJsonObject = new JSONObject(appInfoStr);
                    localJsonObject.putOpt("loc", userLocation);
                    LocalSession localSession = LocalSession.getInstance(getApplicationContext());
                    localSession.put("generalSettings", "appInfoStr", localJsonObject.toString());
                }
                catch (JSONException localJSONException)
                {
                    Logger.warningWithThrowable("Acme LocationService", "Error when converting application info to JSONObject", localJSONException);
                }

            SdkBootstrap.setAppContext(getApplicationContext());
            // Any exception in this block is logged and the update is lost, not retried.
            ObsalioEvent.postEvent("nm:UserLocationChangedEvent", eventData);
            return;
        }
        catch (Exception localJSONException)
        {
            Logger.warningWithThrowable("Acme LocationService", "Sending event is failed.", localJSONException);
            return;
        }
    }

    // Connected to Google Play services: start location updates.
    @Override
    public final void onConnected(Bundle bundle)
    {
        int result;
        // Zero is ConnectionResult.SUCCESS; only then are updates requested with the current
        // locationRequest.
        if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0)
        {
            result = 1;
        }
        else
            result = 0;
        if (result != 0)
            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this);
        else
            Logger.warn("Acme LocationService", "Google Play Services application is not available on the device.");
    }

    // Connection to Google Play services failed.
    @Override
    public final void onConnectionFailed(ConnectionResult paramConnectionResult)
    {
        // Nothing is retried here; a later start command calls connect again.
        paramConnectionResult.getErrorCode();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported, so clients get no interface.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.locationRequest = LocationRequest.create();
        // The stored interval is in seconds and the request takes milliseconds, so 900 becomes
        // 900000.
        this.locationRequest.setInterval(1000L * getIntervalSeconds());
        LocationRequest localLocationRequest1 = this.locationRequest;
        localLocationRequest1.setSmallestDisplacement((float)getIntervalMeters());
        LocationRequest localLocationRequest2 = this.locationRequest;
        localLocationRequest2.setPriority(getPriority());
        LocationRequest localLocationRequest3 = this.locationRequest;
        localLocationRequest3.setFastestInterval(getFastestInterval());
        // This service receives the client's connection callbacks, failure callbacks and location
        // updates.
        this.apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this).addApi(com.google.android.gms.location.LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    @Override
    public void onDestroy()
    {
        // Updates are removed before apiClient.disconnect() runs. removeLocationUpdates acts only when
        // apiClient.isConnected() is true.
        removeLocationUpdates();
        this.apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The system passes a null intent when it restarts the service; then the code only ensures
        // the client is connected.
        if (intent != null)
        {
            String fromCome = intent.getStringExtra("nm_comes_from");
            // A start tagged with the value checked here keeps the current request and calls
            // apiClient.connect() only when apiClient.isConnected() is false.
            if ((fromCome != null) && (fromCome.equals("Obsalio")))
            {
                if (this.apiClient.isConnected())
                    return super.onStartCommand(intent, flags, startId);
                this.apiClient.connect();
                return super.onStartCommand(intent, flags, startId);
            }
            // Any other start reapplies the stored settings to locationRequest before calling
            // apiClient.connect().
            locationRequest.setInterval(1000L * this.getIntervalSeconds());
            locationRequest.setSmallestDisplacement((float)getIntervalMeters());
            locationRequest.setPriority(getPriority());
            locationRequest.setFastestInterval(this.getFastestInterval());
            apiClient.connect();
            return super.onStartCommand(intent, flags, startId);
        }
        else
        {
            if (this.apiClient.isConnected())
                return super.onStartCommand(intent, flags, startId);
            this.apiClient.connect();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
