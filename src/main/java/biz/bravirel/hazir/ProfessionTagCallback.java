package biz.bravirel.hazir;

import android.util.Log;

import com.obsalio.mobile.ObsalioException;
import com.obsalio.mobile.PushManager;
import com.obsalio.mobile.RequestConfig;
import com.obsalio.mobile.ResultCallback;

import java.util.List;

/**
 * Startup profession choice (FirstClass$6): registers the profession as a push tag and, once that
 * succeeded, keeps it as MESLEK_SECIMI. On failure nothing is kept, so the dialog comes again.
 */
final class ProfessionTagCallback extends ResultCallback {
    final FirstClass$6 owner;
    final String tag;

    ProfessionTagCallback(FirstClass$6 firstClass$6, String jobTag) {
        this.owner = firstClass$6;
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
            items.add(this.tag);
            config.setItems(items);
            config.setTargetClass(PushActivity.class);
            config.setKey("YOUR_GCM_SENDER_ID");
            PushManager.registerWith(config);
            this.owner.activity.preferencesEditor.putString("MESLEK_SECIMI", this.tag);
            this.owner.activity.preferencesEditor.commit();
        } catch (ObsalioException e) {
            Log.e("CEPILAC_HATA", String.valueOf(e.getMessage()));
        }
    }
}
