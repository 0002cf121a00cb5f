/*
 * Application-wide setup runs once per process in onCreate. It initializes the material theme
 * manager and Appjolt. It also creates a Google Analytics tracker with exception reporting,
 * advertising ID collection and automatic activity tracking.
 */
package biz.bravirel.hazir;

import android.app.Application;

import com.appjolt.sdk.Appjolt;

public class MyApp extends Application {
	
	private static com.google.android.gms.analytics.GoogleAnalytics analytics = null;
	private static com.google.android.gms.analytics.Tracker tracker = null;
	
	@Override
	public void onCreate() {
		
		super.onCreate();

		com.rey.material.app.ThemeManager.init(this, 1, 0, null);
		Appjolt.init(this);
		
		analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker("YOUR_TRACKING_ID");
		tracker.enableExceptionReporting(true);
		
		tracker.enableAdvertisingIdCollection(true);
		
		tracker.enableAutoActivityTracking(true);
		
		// Obsalio is configured to open `PushActivity` for pushes, with popups, error-level
		// logging, crash reporting, and no location or inbox.
		com.obsalio.mobile.SdkBootstrap.init(MyApp.this, new com.obsalio.mobile.SdkConfigBuilder("YOUR_OBSALIO_API_KEY")
		.setSenderId("YOUR_GCM_SENDER_ID")
		.setTargetClass(PushActivity.class).enablePopup()
		.setLevel(com.obsalio.mobile.LogLevel.ERROR).disableLocation()
		.disableInbox().enableCrashReporting()
		.build(), new ObsalioCallback(this));
	}
}
