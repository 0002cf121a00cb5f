package biz.bravirel.hazir;

import android.app.Application;

import com.appjolt.sdk.Appjolt;

/**
 * Application-level setup that runs once per process, before any activity is created.
 */
public class MyApp extends Application {
	
	/**
	 * Static, so the analytics instance and the tracker live as long as the process.
	 */
	private static com.google.android.gms.analytics.h analytics = null;
	private static com.google.android.gms.analytics.q tracker = null;
	
	@Override
	public void onCreate() {
		
		super.onCreate();

		com.rey.material.app.t.a(this);
		Appjolt.init(this);
		
		analytics = com.google.android.gms.analytics.h.a(this);
		tracker = analytics.a("YOUR_TRACKING_ID");
		tracker.b();
		
		tracker.a(true);
		
		tracker.c();
		
		com.obsalio.mobile.n.a(MyApp.this, new com.obsalio.mobile.ap("YOUR_OBSALIO_API_KEY")
		.a("YOUR_GCM_SENDER_ID")
		.a(PushActivity.class).b()
		.a(com.obsalio.mobile.m.ERROR).a()
		.d().c()
		.e(), new ObsalioCallback(this));
	}
}
