package biz.bravirel.hazir.fragments;

import android.widget.Toast;

class PrescriptionDeleteDialogBuilder extends com.rey.material.app.SimpleDialog.Builder {
	final PrescriptionDeleteListener listener;
	
	PrescriptionDeleteDialogBuilder(final PrescriptionDeleteListener listener) {
		super((byte) 0);
		this.listener = listener;
	}

	@Override
	public final void a(com.rey.material.app.l dialog1) {
   		// Deletes first, then confirms and refreshes, so the reloaded list no longer shows the
   		// removed prescription; super.a runs last.
   		PrescriptionDeleteListener.deletePrescription(listener);
   		final Toast toast = Toast.makeText(listener.fragment.getActivity(),"Reçeteniz silindi!", Toast.LENGTH_SHORT);
		toast.show();
   		listener.fragment.refreshPrescriptions();
  		super.a(dialog1);
	}

	@Override
	public final void b(com.rey.material.app.l dialog1) {
		super.b(dialog1);
	}
}
