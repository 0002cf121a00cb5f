/*
 * Finishes the new prescription screen on a tap, so anything entered there is dropped.
 */
package biz.bravirel.hazir;

import android.view.View;

/**
 * Leaves the new prescription screen without saving.
 */
final class CloseClickListener implements View.OnClickListener {
    final PrescriptionAdd activity;

    CloseClickListener(PrescriptionAdd prescriptionAdd) {
        this.activity = prescriptionAdd;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
