package biz.bravirel.hazir;

import com.rey.material.app.SimpleDialog;

class FirstClass$6
  extends SimpleDialog.Builder
{
  final FirstClass activity;
  
  FirstClass$6(FirstClass paramFirstClass)
  {
    super((byte)0);
    this.activity = paramFirstClass;
  }
  
  @Override
  public final void a(com.rey.material.app.l paramL)
  {
    // The chosen profession is passed on only when the check below succeeds. Otherwise this dialog
    // keeps nothing.
    String jobTagStr = b().toString();
    if (com.obsalio.mobile.at.a(this.activity.getApplicationContext()))
    {
      com.obsalio.mobile.at.a(this.activity.getApplicationContext(), new ProfessionTagCallback(this, jobTagStr));
    }
    super.a(paramL);
  }
  
  @Override
  public final void b(com.rey.material.app.l paramL)
  {
    super.b(paramL);
  }
}
