package biz.bravirel.hazir;

import android.content.Intent;
import android.os.Bundle;

import com.obsalio.mobile.ObsalioActivity;
import com.obsalio.mobile.at;

public class PushActivity extends ObsalioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_page);
        try {
            if (false) {
                throw (com.obsalio.mobile.z) null;
            }
            // When at.a(this) returns false, this screen starts Splash, passes its intent to v.a
            // and closes itself.
            if (!at.a(this)) {
                Intent intent = new Intent(this, Splash.class);
                startActivity(intent);
                com.obsalio.mobile.v.a(getIntent());
                finish();
            }
        } catch (com.obsalio.mobile.z e) {
        }
    }

    @Override
    protected void onStart() {
        com.obsalio.mobile.v.a(this);
        super.onStart();

    }

    @Override
    protected void onStop() {
        com.obsalio.mobile.v.b(this);
        super.onStop();
    }
}
