/*
 * Sets up the SDK from the Application and exposes the stored API key, install id and device id.
 * init must run first: it saves the application context that every other method here uses to open
 * the LocalSession, validates and stores the API key, and throws when the INTERNET permission is
 * missing. It then optionally registers for push, installs crash reporting, starts geofencing and
 * location when Play Services classes and a location permission are present, switches the inbox,
 * and records device information before handing the callback to StartupHandler.
 */
package com.obsalio.mobile;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.obsalio.mobile.util.EventValidator;

/**
 * This class handles application's initialization.
 */
public final class SdkBootstrap {

    private static String pendingApiKey;

	private static String internetPermission = "android.permission.INTERNET";

    private static Context appContext;

	/**
	 * Use this object to store device information to provide Obsalio services
	 * correctly.
	 */
	protected static DeviceInfo sdkState;

	/**
	 * @return Application context which is set by {@link #init(Application, SdkConfig, ResultCallback)} method.
	 */
	public static Context getAppContext() {
        return appContext;
    }

	public static void init(Application application, SdkConfig config, ResultCallback resultCallback) {

        if (application == null || config == null) {
            throw new IllegalActivityException("Application and Properties can not be null! You should call init from Application class of your application!");
        }

        // Set before everything else because the LocalSession, ApiUrls and permission calls below
        // all read appContext.
        SdkBootstrap.setAppContext(application.getApplicationContext());
        // Server roots from the manifest meta-data; fields already set (e.g. by a test) are kept.
        ApiUrls.init(appContext);

		if (!EventValidator.isValid(config.getApiKey())) {
            throw new IllegalActivityException("Api key can not be null!");
		}
		
		SdkBootstrap.storeApiKey(config.getApiKey());

        try{
            // Missing connectivity only logs an error, and a failure reading the network state is
            // caught, so init continues either way.
            if(!DeviceUtils.isNetworkAvailable(appContext)){
                Logger.error("Obsalio", "NO CONNECTION! App can not connect to the internet. Please check your internet connection!");
            }
        }
        catch (Exception e){
            Logger.error("Obsalio", "Network state can not be read!");
        }

        if (!DeviceUtils.hasPermission(appContext, (internetPermission))) {
            throw new IllegalActivityException("No internet permission! Add this permission to Manifest.xml file: <uses-permission android:name=\"android.permission.INTERNET\" />");
        }

		// Push registration runs only when both a sender id and a target class are configured.
		if (EventValidator.isValid(config.getSenderId()) && config.getTargetClass() != null) {
			try {
                LocalSession session = LocalSession.getInstance(application);
                boolean deviceUnregistered = Boolean.valueOf(session.getBoolean("pushSettings", "unregister_called"));
                // Registers when the device is unregistered or has no valid registration id, unless
                // unregistering was requested.
                if ((!PushManager.isDeviceRegistered(appContext) || !EventValidator.isValid(PushManager.getRegistrationId(appContext))) && !deviceUnregistered) {
					PushManager.register(appContext, config.getSenderId(), config.getTargetClass());
                }
			} catch (ObsalioException e) {
				// A push registration error is logged and init continues.
				Logger.errorWithThrowable("Obsalio", "Can not register push! ", e);
			}
		}

        // Feature flags come from SdkConfig.getInstance(), not from the config argument.
        if(SdkConfig.getInstance().isCrashReportingEnabled()) {
            CrashReporter.install();
        }

        locationSetup:
        if(SdkConfig.getInstance().isLocationEnabled()){
            try {
                // Probes for the Play Services location class; when it is absent, break
                // locationSetup leaves only this if block and init carries on with the inbox step.
                Class.forName("com.google.android.gms.location.LocationListener");
            } catch (ClassNotFoundException e) {
                Logger.warn("Obsalio", "You did not include Google Play Services library project to your application. Location tracking can not be started.");
                break locationSetup;
            }


            // Either coarse or fine location permission is enough to start.
            if(!DeviceUtils.hasPermission(appContext, "android.permission.ACCESS_COARSE_LOCATION") && !DeviceUtils.hasPermission(appContext,"android.permission.ACCESS_FINE_LOCATION")) {
                Logger.warn("Obsalio Location", "App does not have location permission, Location Service can not be started.");
            } else{
                GeofenceConfig      geofenceConfig = new GeofenceConfig();
                geofenceConfig.setInterval().setRadius().setFastestInterval().setLowPower();
                try{
                    GeofenceManager.start(geofenceConfig, appContext);
                    LocationService.startLocationService("Obsalio");
                }
                catch (ObsalioException e){
                    Logger.errorWithThrowable("Obsalio Location", "Location Service can not be started. Cause: ", e);
                }

            }
        }

        if(SdkConfig.getInstance().isInboxEnabled()) {
            PushManager.enableInbox();
        } else {
            PushManager.disableInbox();
        }

        DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector(appContext);
        sdkState = new DeviceInfo();
        deviceInfoCollector.fillDeviceInfo(sdkState);
        // The collected info is also saved as JSON under generalSettings/appInfoStr besides being
        // kept in sdkState.
        LocalSession.getInstance(appContext).put("generalSettings", "appInfoStr", sdkState.toJsonObject().toString());


        StartupHandler.onInitialized(resultCallback);
    }
	
	public static void setAppContext(Context context){
    	appContext = context;
	}

	/**
	 * When an id is already stored, the callback receives it at once and again when DeviceIdTask
	 * finishes, because the task runs either way and also overwrites the stored id.
	 */
	static void loadDeviceId(ResultCallback resultCallback) {
		
		LocalSession settings = LocalSession.getInstance(appContext);
		String deviceId = settings.getString("generalSettings", "appDIDStr", null);

        if(!TextUtils.isEmpty(deviceId)) {
            resultCallback.onSuccess(deviceId);
        }

		// Advertising id on background thread
		new DeviceIdTask(settings, resultCallback).execute();

	}

    // Validates the given api key and stores it
    private static void storeApiKey(String apikey) {
        // Checked again here because applyPendingApiKey also calls this method.
        if (!EventValidator.isValid(apikey)) {
            throw new IllegalActivityException("Apikey cannot be null, please call Obsalio.init() method with a proper api key!");
        } else {

            // store given api key
            LocalSession.getInstance(appContext).put("generalSettings", "apiKey", apikey);
        }
    }


    /**
     * Install id, API key and device id are all read from the generalSettings group of the
     * LocalSession, with null passed as the default for a missing value.
     */
    public static String getInstallId(){
        LocalSession session = LocalSession.getInstance(appContext);
        return session.getString("generalSettings", "appIIDStr", null);
    }

    public static String getApiKey(){
        LocalSession session = LocalSession.getInstance(appContext);
        return session.getString("generalSettings", "apiKey", null);
    }
    
    static String getDeviceId() {
    	LocalSession session = LocalSession.getInstance(SdkBootstrap.getAppContext());
    	return session.getString("generalSettings", "appDIDStr", null);
    }

    /**
     * Stores the pending key and clears it, so a later call does nothing until a new key is
     * pending.
     */
    static void applyPendingApiKey(){
        if(pendingApiKey !=null ){
            storeApiKey(pendingApiKey);
            pendingApiKey = null;
        }
    }

    /**
     * Only checks for null, since the key was validated when stored;
     * HttpConnectionUtils.sendRequest calls this before building any request.
     */
    static void checkApiKeySet() {
        String apiKey = getApiKey();
        if (apiKey == null) {
            throw new IllegalActivityException("Apikey cannot be null, please call Obsalio.init(Application) method first!");
        }
    }
}
