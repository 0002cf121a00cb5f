package biz.bravirel.hazir.fragments;

import android.util.Log;
import android.widget.Toast;

import biz.bravirel.hazir.PushActivity;

import com.obsalio.mobile.ObsalioException;
import com.obsalio.mobile.PushManager;
import com.obsalio.mobile.RequestConfig;
import com.obsalio.mobile.ResultCallback;

import java.util.List;

/**
 * Success and failure callback for the profession choice; local state changes only on success.
 */
final class ProfessionCallback extends ResultCallback {
    final SettingsDialogBuilder owner;
    final String profession;

    ProfessionCallback(SettingsDialogBuilder settingsDialogBuilder, String meslek) {
        this.owner = settingsDialogBuilder;
        this.profession = meslek;
    }

    /**
     * Failures are ignored, so the profession label and stored choice stay as they were.
     */
    @Override
    public final void onError(ObsalioException exception) {
    }

    @Override
    public final void onSuccess(Object result) {
        RequestConfig config = (RequestConfig) result;
        try {
            List<String> items = config.getItems();
            // The new profession is added to the list from getItems() before that list is passed
            // back.
            items.add(this.profession);
            config.setItems(items);
            config.setTargetClass(PushActivity.class);
            config.setKey("YOUR_GCM_SENDER_ID");
            PushManager.registerWith(config);
            Toast.makeText(this.owner.settingsFragment.getActivity(), "Mesleğiniz " + this.profession
                        + " olarak güncellendi.", Toast.LENGTH_SHORT).show();
            // Reached only when none of the calls above throws ObsalioException, so the toast, label
            // and MESLEK_SECIMI change only after registerWith(config) returns.
            this.owner.settingsFragment.professionView.setText("Meslek: " + this.profession);
            this.owner.settingsFragment.drugUpdateEditor.putString("MESLEK_SECIMI", this.profession);
            this.owner.settingsFragment.drugUpdateEditor.commit();
        } catch (ObsalioException e) {
            // On ObsalioException the toast, label and preference updates are all skipped.
            Log.e("CEPILAC_HATA", e.getMessage());
        }
    }
}
