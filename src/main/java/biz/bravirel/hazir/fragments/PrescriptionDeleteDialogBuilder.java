package biz.bravirel.hazir.fragments;

import android.widget.Toast;

class PrescriptionDeleteDialogBuilder extends com.rey.material.app.SimpleDialog.Builder {
	final PrescriptionDeleteListener listener;
	
	PrescriptionDeleteDialogBuilder(final PrescriptionDeleteListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog1) {
   		// Deletes first, then confirms and refreshes, so the reloaded list no longer shows the
   		// removed prescription; the base handler runs last.
   		listener.deletePrescription();
   		final Toast toast = Toast.makeText(listener.prescriptionsFragment.getActivity(),"Reçeteniz silindi!", Toast.LENGTH_SHORT);
		toast.show();
   		listener.prescriptionsFragment.reloadPrescriptions();
  		super.onPositiveActionClicked(dialog1);
	}

	@Override
	public final void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog1) {
		super.onNegativeActionClicked(dialog1);
	}
}
