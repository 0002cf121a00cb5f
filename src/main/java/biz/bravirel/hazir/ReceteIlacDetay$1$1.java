package biz.bravirel.hazir;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.CatalogItem;

import com.rey.material.app.SimpleDialog;

/**
 * Dialog that records the user's answer for one history entry.
 */
class ReceteIlacDetay$1$1 extends SimpleDialog.Builder {
    final ReceteIlacDetayItemClickListener listener;
    final CatalogItem historyItem;

    ReceteIlacDetay$1$1(ReceteIlacDetayItemClickListener receteIlacDetayItemClickListener, CatalogItem catalogItem) {
        super((byte) 0);
        this.listener = receteIlacDetayItemClickListener;
        this.historyItem = catalogItem;
    }

    @Override
    public final void a(com.rey.material.app.l fragment) {
        // a() returning 0 stores 3, any other value stores 2. New history rows start at 0.
        if (a() == 0) {
            this.historyItem.setPrice(Integer.valueOf(3));
        } else {
            this.historyItem.setPrice(Integer.valueOf(2));
        }
        // The change is saved to the database before the list is refreshed.
        DatabaseHolder.secondary.markReminderTaken(this.historyItem);
        // The list is refreshed so the row shows the new value.
        this.listener.activity.reminderAdapter.notifyDataSetChanged();
        super.a(fragment);
    }

    @Override
    public final void b(com.rey.material.app.l fragment) {
        super.b(fragment);
    }
}
