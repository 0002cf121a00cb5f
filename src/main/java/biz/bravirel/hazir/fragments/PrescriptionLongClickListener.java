/*
 * On a long press, shows a popup menu anchored at the pressed row. The menu is built from the
 * prescription menu resource and wired to a delete listener that holds that row's prescription id.
 */
package biz.bravirel.hazir.fragments;

import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.model.Prescription;

final class PrescriptionLongClickListener implements AdapterView.OnItemLongClickListener {

    private final PrescriptionsFragment prescriptionsFragment;

    public PrescriptionLongClickListener(PrescriptionsFragment prescriptionsFragment) {
        this.prescriptionsFragment = prescriptionsFragment;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Prescription prescription = prescriptionsFragment.adapter.getItem(position);
        PopupMenu popup = new PopupMenu(prescriptionsFragment.getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        // The id is captured now, so the menu acts on this prescription even if the list is
        // reloaded before an item is picked.
        PrescriptionDeleteListener prescriptionDeleteListener = new PrescriptionDeleteListener(prescriptionsFragment, prescription.getId());
        popup.setOnMenuItemClickListener(prescriptionDeleteListener);
        inflater.inflate(R.menu.prescription_menu, popup.getMenu());
        popup.show();
        // Returning true consumes the long press, so the row's normal click does not also open the
        // detail screen.
        return true;
    }

}
