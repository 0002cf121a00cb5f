/*
 * Starts PrescriptionAdd on each tap of the main screen's floating button, so every tap opens a
 * new instance.
 */
package biz.bravirel.hazir;

import android.content.Intent;
import android.view.View;

/**
 * The floating button of the main screen opens a new prescription.
 */
final class FabClickListener implements View.OnClickListener {
    final FirstClass activity;

    FabClickListener(FirstClass firstClass) {
        this.activity = firstClass;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, PrescriptionAdd.class));
    }
}
