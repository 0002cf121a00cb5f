package biz.bravirel.hazir;

import com.rey.material.app.SimpleDialog;

class FirstClass$6
  extends SimpleDialog.Builder
{
  final FirstClass activity;
  
  FirstClass$6(FirstClass paramFirstClass)
  {
    super();
    this.activity = paramFirstClass;
  }
  
  @Override
  public final void onPositiveActionClicked(com.rey.material.app.DialogFragment paramL)
  {
    // The chosen profession is passed on only when the check below succeeds. Otherwise this dialog
    // keeps nothing.
    String jobTagStr = getSelectedValue().toString();
    if (com.obsalio.mobile.PushManager.isDeviceRegistered(this.activity.getApplicationContext()))
    {
      com.obsalio.mobile.PushManager.fetchDeviceInfo(this.activity.getApplicationContext(), new ProfessionTagCallback(this, jobTagStr));
    }
    super.onPositiveActionClicked(paramL);
  }
  
  @Override
  public final void onNegativeActionClicked(com.rey.material.app.DialogFragment paramL)
  {
    super.onNegativeActionClicked(paramL);
  }
}
