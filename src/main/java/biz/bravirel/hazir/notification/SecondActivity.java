/*
 * Shows a fixed layout and reports its start and stop to ObsalioEvent. It reads no extras, which
 * matches the bare intent NotifyService builds for it.
 */
package biz.bravirel.hazir.notification;

import android.app.Activity;
import android.os.Bundle;

import biz.bravirel.hazir.R;

import com.obsalio.mobile.ObsalioEvent;

/**
 * Screen opened from a reminder notification whose medicine could not be found.
 */
public class SecondActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
    }

    @Override
    protected void onStart() {
        ObsalioEvent.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        ObsalioEvent.onActivityStop(this);
        super.onStop();
    }

}
