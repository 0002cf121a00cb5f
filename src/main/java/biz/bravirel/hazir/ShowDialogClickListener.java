/*
 * Click handler for the drug's start date button. It builds a StartDatePickerBuilder around this
 * listener, through which the picker writes the chosen date back to the builder's activity, and
 * shows it via the activity's support fragment manager.
 */
package biz.bravirel.hazir;

import android.view.View;

import com.rey.material.app.DialogFragment;

/**
 * Opens the date picker for the drug's start date.
 */
final class ShowDialogClickListener implements View.OnClickListener {
    final AddDrugDialogBuilder builder;

    ShowDialogClickListener(AddDrugDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        StartDatePickerBuilder picker = new StartDatePickerBuilder(this);
        // The picker opens on the current start date.
        picker.date(builder.activity.startDate.getTimeInMillis());
        picker.positiveAction("TAMAM").negativeAction("VAZGE\u00c7");
        DialogFragment.newInstance(picker).show(builder.activity.getSupportFragmentManager(), null);
    }
}
