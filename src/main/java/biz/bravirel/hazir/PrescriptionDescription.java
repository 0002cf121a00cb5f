/*
 * Shows one stored prescription read-only, reusing the recete_new layout that PrescriptionAdd uses
 * for entry. onCreate reads the prescription id from the "recete" extra and loads the prescription
 * through DatabaseHolder.secondary. It fills the diagnosis, doctor and date views, lists the
 * prescription's drugs, disables the two text inputs and hides save and cancel. Taps on a drug go
 * to a PrescriptionDescriptionItemClickListener that receives this activity.
 */
package biz.bravirel.hazir;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.Prescription;

import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

public class PrescriptionDescription extends AppCompatActivity {

    biz.bravirel.hazir.adapter.DrugListAdapter drugAdapter;
    /**
     * Zero stands for no prescription, and nothing is loaded then.
     */
    private Integer prescriptionId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.recete_new);

        EditText diagnosisInput = (EditText) findViewById(R.id.edtTeshis);
        EditText doctorInput = (EditText) findViewById(R.id.edtDoktor);
        Button dateButton  = (Button) findViewById(R.id.btnReceteTarih);
        ListView drugListView = (ListView) findViewById(R.id.lvIlacListesi);

        android.widget.Button saveButton  = (android.widget.Button) findViewById(R.id.btnReceteKaydet);
        android.widget.Button cancelButton  = (android.widget.Button) findViewById(R.id.btnReceteIptal);

        Toolbar toolbar = (Toolbar) findViewById(R.id.recete_toolbar);
        toolbar.setTitle("Reçete Detay");

        //set material theme
        com.rey.material.util.ViewUtil.setBackground(getWindow().getDecorView(), new com.rey.material.drawable.ThemeDrawable(R.array.bg_window));
        com.rey.material.util.ViewUtil.setBackground(toolbar, new com.rey.material.drawable.ThemeDrawable(R.array.bg_toolbar));

        Bundle extra =  this.getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an absent extra leaves the id at 0.
        if(extra.getInt("recete") != 0)
            prescriptionId = extra.getInt("recete");
        if(prescriptionId != 0) {

            // The holder is initialised with the application context when primary is still null,
            // although the read below goes through secondary.
            if(DatabaseHolder.primary == null) {
                DatabaseHolder.init(getApplicationContext());
            }

            Prescription prescription = DatabaseHolder.secondary.getPrescription(prescriptionId);

            diagnosisInput.setText(prescription.getDiagnosis());
            doctorInput.setText(prescription.getDoctor());
            dateButton.setText(prescription.getDate());

            // The adapter wraps the drug list that came with the loaded prescription.
            drugAdapter = new biz.bravirel.hazir.adapter.DrugListAdapter(this, prescription.getDrugs());
            drugListView.setAdapter(drugAdapter);

            diagnosisInput.setEnabled(false);
            doctorInput.setEnabled(false);
        }

        // Hidden whether or not a prescription was loaded, so this screen offers no way to save
        // changes.
        saveButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        // Attached even when no prescription was loaded and the list has no adapter.
        drugListView.setOnItemClickListener(new PrescriptionDescriptionItemClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the event; other keys fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart() {
        // Reports the start to ObsalioEvent before the framework's own onStart runs.
        com.obsalio.mobile.ObsalioEvent.onActivityStart(this);
        super.onStart();

    }

    @Override
    protected void onStop() {
        com.obsalio.mobile.ObsalioEvent.onActivityStop(this);
        super.onStop();
    }
}
