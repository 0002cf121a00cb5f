/*
 * Opening screen: onCreate shows the acilis layout, then creates a SplashThread with this activity
 * and starts it right away. onStart and onStop report to ObsalioEvent.
 */
package biz.bravirel.hazir;

import android.app.Activity;
import android.os.Bundle;

public class Splash extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acilis);

        SplashThread splashThread = new SplashThread(this);
        splashThread.start();
    }

    @Override
    protected void onStart() {
        com.obsalio.mobile.ObsalioEvent.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        com.obsalio.mobile.ObsalioEvent.onActivityStop(this);
        super.onStop();
    }

}
