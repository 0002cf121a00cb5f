package biz.bravirel.hazir.fragments;

import com.obsalio.mobile.at;

class SettingsDialogBuilder extends com.rey.material.app.SimpleDialog.Builder{
	final SettingsFragment settingsFragment;
	
	SettingsDialogBuilder(SettingsFragment settingsFragment) {
		super((byte) 0);
		this.settingsFragment = settingsFragment;
	}

	@Override
	public final void a(com.rey.material.app.l dialog1) {
		// Read before super.a(dialog1) runs.
		final String selectedItem =b().toString();
	 				
		// When at.a returns false, no callback is registered, but the dialog still goes on through
		// super.a.
		if(at.a(settingsFragment.getActivity().getApplicationContext())){
			at.a(settingsFragment.getActivity().getApplicationContext(),new SettingsDialogCallback(this,selectedItem));
		}
 		
		super.a(dialog1);
	}

	@Override
	public final void b(com.rey.material.app.l dialog1) {
		super.b(dialog1);
	}
}
