/*
 * Worker thread for the splash screen: run blocks in DatabaseHolder.init and only after it returns
 * starts FirstClass and finishes the splash, so the main screen opens only after the databases.
 */
package biz.bravirel.hazir;

import android.content.Intent;

import biz.bravirel.hazir.database.DatabaseHolder;

/**
 * Opens both databases off the main thread (the drug catalogue is created on the first start),
 * then opens the main screen and closes the splash.
 */
final class SplashThread extends Thread {
    final Splash activity;

    SplashThread(Splash splash) {
        this.activity = splash;
    }

    @Override
    public final void run() {
        DatabaseHolder.init(activity.getApplicationContext());
        activity.startActivity(new Intent(activity, FirstClass.class));
        activity.finish();
    }
}
