/*
 * Completes the profession choice later: onSuccess gets the device's RequestConfig, appends the
 * tag, sets PushActivity as the target and sets the sender key, registers again, and only then
 * stores the tag through owner.activity.
 */
package biz.bravirel.hazir;

import android.util.Log;

import com.obsalio.mobile.ObsalioException;
import com.obsalio.mobile.PushManager;
import com.obsalio.mobile.RequestConfig;
import com.obsalio.mobile.ResultCallback;

import java.util.List;

/**
 * Startup profession choice (ProfessionDialogBuilder): registers the profession as a push tag and, once that
 * succeeded, keeps it as MESLEK_SECIMI. On failure nothing is kept, so the dialog comes again.
 */
final class ProfessionTagCallback extends ResultCallback {
    final ProfessionDialogBuilder owner;
    final String tag;

    ProfessionTagCallback(ProfessionDialogBuilder owner, String jobTag) {
        this.owner = owner;
        this.tag = jobTag;
    }

    @Override
    public final void onError(ObsalioException exception) {
    }

    @Override
    public final void onSuccess(Object result) {
        RequestConfig config = (RequestConfig) result;
        try {
            List<String> items = config.getItems();
            // The tag is appended to the items already in the config, with no check for an equal
            // entry.
            items.add(this.tag);
            config.setItems(items);
            config.setTargetClass(PushActivity.class);
            config.setKey("YOUR_GCM_SENDER_ID");
            PushManager.registerWith(config);
            // Reached only after registerWith returns normally; when it throws, the catch skips
            // both writes.
            this.owner.activity.preferencesEditor.putString("MESLEK_SECIMI", this.tag);
            this.owner.activity.preferencesEditor.commit();
        } catch (ObsalioException e) {
            Log.e("CEPILAC_HATA", String.valueOf(e.getMessage()));
        }
    }
}
