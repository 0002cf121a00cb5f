package biz.bravirel.hazir.fragments;

import android.view.View;

final class ProfessionButtonListener implements View.OnClickListener {
    final SettingsFragment settingsFragment;

    ProfessionButtonListener(SettingsFragment f) {
        settingsFragment = f;
    }

    /**
     * The profession list is built on each click. The dialog is shown through the activity's
     * support fragment manager without a tag.
     */
    public final void onClick(View view) {
        String[] professions = new String[]{"Doktor (Hekim)", "Eczacı", "Sağlık Çalışanı", "Diğer"};
        ProfessionDialog dialog = new ProfessionDialog(settingsFragment);
        dialog.a(professions).a("Lütfen Meslek Seçiniz").b("KAYDET").c("VAZGEÇ");
        com.rey.material.app.l.a(dialog).show(settingsFragment.getActivity().getSupportFragmentManager(), null);
    }
}
