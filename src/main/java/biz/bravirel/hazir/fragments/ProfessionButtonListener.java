/*
 * Opens a single-choice dialog offering four professions when the profession button on the
 * settings screen is tapped. The dialog is built by SettingsDialogBuilder around the owning
 * fragment.
 */
package biz.bravirel.hazir.fragments;

import android.view.View;

final class ProfessionButtonListener implements View.OnClickListener {
    final SettingsFragment settingsFragment;

    ProfessionButtonListener(SettingsFragment f) {
        settingsFragment = f;
    }

    public final void onClick(View view) {
        String[] professions = new String[]{"Doktor (Hekim)", "Eczacı", "Sağlık Çalışanı", "Diğer"};
        SettingsDialogBuilder dialog = new SettingsDialogBuilder(settingsFragment);
        // Passing index 0 makes the first profession the initial selection.
        dialog.items(professions, 0).title("Lütfen Meslek Seçiniz").positiveAction("KAYDET").negativeAction("VAZGEÇ");
        com.rey.material.app.DialogFragment.newInstance(dialog).show(settingsFragment.getActivity().getSupportFragmentManager(), null);
    }
}
