package biz.bravirel.hazir.fragments;

import android.util.Log;
import android.widget.Toast;

import biz.bravirel.hazir.PushActivity;

import com.obsalio.mobile.at;
import com.obsalio.mobile.s;
import com.obsalio.mobile.u;
import com.obsalio.mobile.z;

import java.util.List;

/**
 * Success and failure callback for the profession choice; local state changes only on success.
 */
final class ProfessionCallback extends s {
    final AyarlarFragment$7 owner;
    final String profession;

    ProfessionCallback(AyarlarFragment$7 ayarlarFragment$7, String meslek) {
        this.owner = ayarlarFragment$7;
        this.profession = meslek;
    }

    /**
     * Failures are ignored, so the profession label and stored choice stay as they were.
     */
    @Override
    public final void a(z exception) {
    }

    @Override
    public final void a(Object result) {
        u config = (u) result;
        try {
            List<String> items = config.a();
            // The new profession is added to the list from config.a() before that list is passed
            // back.
            items.add(this.profession);
            config.a(items);
            config.a(PushActivity.class);
            config.a("YOUR_GCM_SENDER_ID");
            at.a(config);
            Toast.makeText(this.owner.settings.getActivity(), "Mesleğiniz " + this.profession
                        + " olarak güncellendi.", Toast.LENGTH_SHORT).show();
            // Reached only when none of the calls above throws z, so the toast, label and
            // MESLEK_SECIMI change only after at.a(config) returns.
            this.owner.settings.professionView.setText("Meslek: " + this.profession);
            this.owner.settings.drugUpdateEditor.putString("MESLEK_SECIMI", this.profession);
            this.owner.settings.drugUpdateEditor.commit();
        } catch (z e) {
            // On z the toast, label and preference updates are all skipped.
            Log.e("CEPILAC_HATA", e.getMessage());
        }
    }
}
