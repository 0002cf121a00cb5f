/*
 * Landing screen for push messages: it shows push_page and lets PushManager try to display rich
 * content for the message. onStart and onStop report to ObsalioEvent.
 */
package biz.bravirel.hazir;

import android.content.Intent;
import android.os.Bundle;

import com.obsalio.mobile.ObsalioActivity;
import com.obsalio.mobile.PushManager;

public class PushActivity extends ObsalioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_page);
            // When showRichPush(this) returns false, this screen starts Splash, passes its intent to
            // handlePushIntent and closes itself.
            if (!PushManager.showRichPush(this)) {
                Intent intent = new Intent(this, Splash.class);
                startActivity(intent);
                com.obsalio.mobile.ObsalioEvent.handlePushIntent(getIntent());
                finish();
            }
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
