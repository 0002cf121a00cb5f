/*
 * Update dialog builder for FirstClass. onBuildDone widens the dialog to full width and keeps its
 * checkbox; this must happen before either action, because the negative action reads the checkbox.
 * The positive action starts UpdateCheckTask with a URL ending in the stored update number.
 */
package biz.bravirel.hazir;

import android.view.ViewGroup;

import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.CheckBox;

/**
 * Update dialog. The positive action starts the update check, and the negative action can store
 * the don't-ask-again flag.
 */
class UpdateDialogBuilder
  extends SimpleDialog.Builder
{
  private CheckBox reminderCheckBox;
  final FirstClass activity;
  
  UpdateDialogBuilder(FirstClass paramFirstClass)
  {
    super();
    this.activity = paramFirstClass;
  }
  
  @Override
  protected final void onBuildDone(Dialog paramDialog)
  {
    paramDialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // The dialog layout must contain this checkbox, or the field stays null when the negative
    // action reads it.
    this.reminderCheckBox = ((CheckBox)paramDialog.findViewById(R.id.chkDialogHatirlatma));
  }
  
  @Override
  public final void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment)
  {
    // Appends the last stored update number, or 0 if none has been stored, to the decoded base
    // string.
    new UpdateCheckTask(this.activity).execute(new String[] { AppUtils.decodeString(this.activity, new int[] { 111, 111, 98, 100, 112, 96, 113, 105, 116, 111, 112, 110, 44, 96, 112, 109, 98, 113, 111, 100, 115, 94, 102, 96, 96, 42, 98, 100, 112, 103, 44, 92, 109, 94, 94, 42 }) + this.activity.preferences.getInt("LAST_UPDATE_NUMBER", 0) });
    // The task runs on its own; the dialog closes without waiting for the result, which appears in
    // the snack bar.
    super.onPositiveActionClicked(fragment);
  }
  
  @Override
  public final void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment)
  {
    // The flag is written only when the box is ticked. Closing with the box unticked leaves an
    // earlier true in place.
    if (this.reminderCheckBox.isChecked())
    {
      this.activity.preferencesEditor.putBoolean("GUNCELLE_TEKRAR_SORMA", true);
      this.activity.preferencesEditor.commit();
    }
    super.onNegativeActionClicked(fragment);
  }
}
