/*
 * Runs when the user confirms the dialog for one reminder history entry. The chosen index becomes
 * a taken state stored on the entry, the entry is saved through DatabaseHolder.secondary, and the
 * detail screen's list is told to redraw. Cancelling changes nothing.
 */
package biz.bravirel.hazir;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.ReminderHistoryEntry;

import com.rey.material.app.SimpleDialog;

/**
 * Dialog that records the user's answer for one history entry.
 */
class DoseTakenDialogBuilder extends SimpleDialog.Builder {
    /**
     * Used only to reach the detail screen's reminderAdapter after saving.
     */
    final ReceteIlacDetayItemClickListener listener;
    /**
     * Entry that is changed in place and saved when the user confirms.
     */
    final ReminderHistoryEntry historyItem;

    DoseTakenDialogBuilder(ReceteIlacDetayItemClickListener receteIlacDetayItemClickListener, ReminderHistoryEntry historyItem) {
        super();
        this.listener = receteIlacDetayItemClickListener;
        this.historyItem = historyItem;
    }

    @Override
    public final void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
        // getSelectedIndex() returning 0 stores 3, any other value stores 2. New history rows start at 0.
        if (getSelectedIndex() == 0) {
            this.historyItem.setTakenState(Integer.valueOf(3));
        } else {
            this.historyItem.setTakenState(Integer.valueOf(2));
        }
        // The change is saved to the database before the list is refreshed.
        DatabaseHolder.secondary.saveReminderState(this.historyItem);
        // The list is refreshed so the row shows the new value.
        this.listener.activity.reminderAdapter.notifyDataSetChanged();
        super.onPositiveActionClicked(fragment);
    }

    @Override
    public final void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
        // Cancel closes the dialog and leaves the entry's state as it was.
        super.onNegativeActionClicked(fragment);
    }
}
