/*
 * Click listener on the drug detail screen's dose list: the tapped position is looked up in the
 * activity's reminderAdapter. That entry goes with this listener into DoseTakenDialogBuilder,
 * which is shown as a single-choice dialog titled with the dose's reminder time.
 */
package biz.bravirel.hazir;

import android.view.View;
import android.widget.AdapterView;

import biz.bravirel.hazir.model.ReminderHistoryEntry;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Asks whether the tapped dose was taken; DoseTakenDialogBuilder stores the answer.
 */
final class ReceteIlacDetayItemClickListener implements AdapterView.OnItemClickListener {
    final ReceteIlacDetay activity;

    ReceteIlacDetayItemClickListener(ReceteIlacDetay receteIlacDetay) {
        this.activity = receteIlacDetay;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No adapter is set when the drug was not found.
        if (activity.reminderAdapter == null) {
            return;
        }
        ReminderHistoryEntry item = activity.reminderAdapter.getItem(position);
        // Index 0 is "taken"; DoseTakenDialogBuilder relies on this order.
        SimpleDialog.Builder builder = new DoseTakenDialogBuilder(this, item)
                .items(new String[]{"\u0130lac\u0131 ald\u0131m", "\u0130lac\u0131 almad\u0131m"}, 0);
        builder.title(item.getReminderTime()).positiveAction("KAYDET").negativeAction("VAZGE\u00c7");
        // A new dialog fragment is created on every tap and shown without a tag.
        DialogFragment.newInstance(builder).show(activity.getSupportFragmentManager(), null);
    }
}
