/*
 * Starts DrugsFromEnd with the shown drug's firm id under the "firma" extra, unless no firm id is
 * known.
 */
package biz.bravirel.hazir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opens the list of drugs of the shown drug's firm.
 */
final class OpenDrugsClickListener implements View.OnClickListener {
    final Description activity;

    OpenDrugsClickListener(Description description) {
        this.activity = description;
    }

    @Override
    public final void onClick(View view) {
        // No firm is known when the drug was not found; DrugsFromEnd treats 0 as no search.
        if (activity.firmId == null || activity.firmId.intValue() == 0) {
            return;
        }
        Intent intent = new Intent(activity, DrugsFromEnd.class);
        Bundle bundle = new Bundle();
        // firmId is an Integer, and it is unboxed here only after the null check above.
        bundle.putInt("firma", activity.firmId.intValue());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
