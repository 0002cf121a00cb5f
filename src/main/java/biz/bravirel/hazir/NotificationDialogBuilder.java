/*
 * Handles the buttons of the notification dialog on the main screen. Confirming stores
 * notificationId as LAST_NOTIFICATION_NUMBER through the activity's shared preferences editor;
 * cancelling stores nothing.
 */
package biz.bravirel.hazir;

import com.rey.material.app.SimpleDialog;

class NotificationDialogBuilder
  extends SimpleDialog.Builder
{
  final FirstClass activity;
  final Integer notificationId;
  
  NotificationDialogBuilder(FirstClass paramFirstClass, Integer paramInteger)
  {
    super();
    this.activity = paramFirstClass;
    this.notificationId = paramInteger;
  }
  
  @Override
  public final void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment)
  {
    // Only the read action stores this number. Unboxing throws if notificationId is null.
    this.activity.preferencesEditor.putInt("LAST_NOTIFICATION_NUMBER", this.notificationId);
    // commit writes synchronously, so the number is saved before the dialog closes.
    this.activity.preferencesEditor.commit();
    super.onPositiveActionClicked(fragment);
  }
  
  @Override
  public final void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment)
  {
    super.onNegativeActionClicked(fragment);
  }
}
