/*
 * Emergency call screen started by NotifyService. It shows who is being called, taken from the
 * "acilKisi" extra, and on first creation dials the stored emergency number directly. If no name
 * is given, the layout keeps its own text; if no number is stored, no call is placed. Start and
 * stop are reported to ObsalioEvent.
 */
package biz.bravirel.hazir.notification;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import biz.bravirel.hazir.R;

import com.obsalio.mobile.ObsalioEvent;

public class MedicineCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_call);
        Bundle b = getIntent().getExtras();
        String isim = b.getString("acilKisi", null);
        TextView txtAcilKisi = (TextView) findViewById(R.id.txtAcilKisiIsmi);

        if (isim != null) {
            txtAcilKisi.setText("Acil arama " + isim + " kişisine gerçekleştiriliyor!");
        }

        // These are the same preferences file and keys that NotifyService checks before opening
        // this screen. A screen recreated from saved state (e.g. after a rotation) does not call
        // again.
        SharedPreferences preferences = getSharedPreferences("FAVOURITE_DRUGS", MODE_PRIVATE);

        if (preferences != null && savedInstanceState == null) {
            String acilDurumTelefon = preferences.getString("ACIL_DURUM_TELEFON", null);
            if (acilDurumTelefon != null) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + acilDurumTelefon));
                    // ACTION_CALL dials without asking the user and needs the call permission. A
                    // refused or failed start is caught and logged, and the screen stays open.
                    startActivity(callIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CEPILAC", e.getMessage());
                }
            }
        }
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
