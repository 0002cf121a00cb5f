/*
 * Profession choice dialog for FirstClass: the positive action reads the selected item and, only
 * if PushManager reports the device as registered, passes it to ProfessionTagCallback together
 * with this builder, through which the callback reaches the activity's preferences. The negative
 * action adds nothing to the superclass handling.
 */
package biz.bravirel.hazir;

import com.rey.material.app.SimpleDialog;

class ProfessionDialogBuilder
  extends SimpleDialog.Builder
{
  final FirstClass activity;
  
  ProfessionDialogBuilder(FirstClass paramFirstClass)
  {
    super();
    this.activity = paramFirstClass;
  }
  
  @Override
  public final void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment)
  {
    // The chosen profession is passed on only when the check below succeeds. Otherwise this dialog
    // keeps nothing.
    String jobTagStr = getSelectedValue().toString();
    if (com.obsalio.mobile.PushManager.isDeviceRegistered(this.activity.getApplicationContext()))
    {
      com.obsalio.mobile.PushManager.fetchDeviceInfo(this.activity.getApplicationContext(), new ProfessionTagCallback(this, jobTagStr));
    }
    super.onPositiveActionClicked(fragment);
  }
  
  @Override
  public final void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment)
  {
    super.onNegativeActionClicked(fragment);
  }
}
