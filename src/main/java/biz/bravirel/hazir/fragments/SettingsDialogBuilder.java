/*
 * Builds a choice dialog whose positive action sends the selected value on to a ProfessionCallback
 * through PushManager.fetchDeviceInfo, but only for a registered device. The negative action just
 * closes the dialog.
 */
package biz.bravirel.hazir.fragments;

import com.obsalio.mobile.PushManager;

class SettingsDialogBuilder extends com.rey.material.app.SimpleDialog.Builder{
	final SettingsFragment settingsFragment;
	
	SettingsDialogBuilder(SettingsFragment settingsFragment) {
		super();
		this.settingsFragment = settingsFragment;
	}

	@Override
	public final void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog1) {
		// Read before super.onPositiveActionClicked(dialog1) runs.
		final String selectedItem =getSelectedValue().toString();
	 				
		// When isDeviceRegistered returns false, no callback is registered, but the dialog still
		// goes on through super.onPositiveActionClicked.
		if(PushManager.isDeviceRegistered(settingsFragment.getActivity().getApplicationContext())){
			// The application context keeps the request free of an activity reference of its own;
			// the callback gets this builder and the value captured above.
			PushManager.fetchDeviceInfo(settingsFragment.getActivity().getApplicationContext(),new ProfessionCallback(this,selectedItem));
		}
 		
		super.onPositiveActionClicked(dialog1);
	}

	@Override
	public final void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog1) {
		super.onNegativeActionClicked(dialog1);
	}
}
