/*
 * Receives the outcome of starting the SDK and logs it, under CEPILAC on success and under
 * CEPILAC_HATA on failure.
 */
package biz.bravirel.hazir;

import android.util.Log;

import com.obsalio.mobile.ObsalioException;
import com.obsalio.mobile.ResultCallback;

/**
 * Result of the SDK start in MyApp; both outcomes are only logged.
 */
final class ObsalioCallback extends ResultCallback {
    final MyApp application;

    ObsalioCallback(MyApp myApp) {
        this.application = myApp;
    }

    @Override
    public final void onSuccess(Object result) {
        Log.i("CEPILAC", "Obsalio started");
    }

    @Override
    public final void onError(ObsalioException exception) {
        // If getMessage returns null, the concatenation logs the word null.
        Log.e("CEPILAC_HATA", "Obsalio could not start: " + exception.getMessage());
    }
}
