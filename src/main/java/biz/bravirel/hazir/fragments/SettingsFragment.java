/*
 * Fills the settings screen once the host activity exists. It reads the profession from the
 * "ILAC_GUNCELLEME" preferences and the favourites, reminder and emergency-alert settings from
 * "FAVOURITE_DRUGS", then hands itself to small listener classes that write back through its two
 * editors. Views are found through the activity, so onCreateView must already have inflated the
 * settings layout when onActivityCreated runs. Choosing an emergency contact goes out through the
 * contact picker and comes back in onActivityResult, which stores the contact's name and first
 * phone number.
 */
package biz.bravirel.hazir.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.bravirel.hazir.R;

import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

public final class SettingsFragment extends Fragment {

    /**
     * These package-private fields are reached by the listener classes in this package. Both
     * editors stay null until onActivityCreated assigns them.
     */
    TextView professionView;
    SharedPreferences.Editor drugUpdateEditor;
    SharedPreferences.Editor favouritesEditor;
    /**
     * The emergency contact views are kept so onActivityResult can update them after the picker
     * returns.
     */
    private TextView emergencyNameView;
    private TextView emergencyNumberView;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    // Opens the contact picker; the result is handled in onActivityResult with request code 1
    void pickEmergencyContact() {
        // ACTION_PICK on the contacts URI returns the chosen contact's URI in the result data.
        startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI), 1);
    }

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences favouritePrefs;
        // The editors are created once here, and the listeners reach them through this fragment.
        final SharedPreferences updatePrefs = this.getActivity().getSharedPreferences("ILAC_GUNCELLEME", Context.MODE_PRIVATE);
        favouritePrefs = this.getActivity().getSharedPreferences("FAVOURITE_DRUGS", Context.MODE_PRIVATE);
        favouritesEditor = favouritePrefs.edit();
        this.drugUpdateEditor = updatePrefs.edit();
        this.professionView = (TextView) this.getActivity().findViewById(R.id.txtSettingsSecilmisMeslek);
        // The message view is shown for any saved profession, but only doctor and pharmacist get a
        // welcome text; other choices keep the layout's text.
        if (updatePrefs.getString("MESLEK_SECIMI", null) != null) {
            TextView professionMessageView = (TextView) this.getActivity().findViewById(R.id.txtSettingsBilgilendirmeMesaj);
            this.professionView.setText("Meslek: " + updatePrefs.getString("MESLEK_SECIMI", null));
            professionMessageView.setVisibility(View.VISIBLE);
            if("Doktor (Hekim)".equals(updatePrefs.getString("MESLEK_SECIMI", null))) {
                professionMessageView.setText("Sevgili Doktorumuz Hoşgeldiniz!");
            } else if("Eczacı".equals(updatePrefs.getString("MESLEK_SECIMI", null))) {
                professionMessageView.setText("Sevgili Eczacımız Hoşgeldiniz!");
            }
        }
        Button professionButton = (Button) this.getActivity().findViewById(R.id.btnSettingsMeslekSecim);

        final Spinner favouriteCountSpinner = (Spinner)
                this.getActivity().findViewById(R.id.spinnerSikKullanilan);
        Switch favouriteSwitch = (Switch) this.getActivity().findViewById(R.id.switchSikKullanilan);
        // Each switch defaults to off when its key has never been written.
        favouriteSwitch.setChecked(favouritePrefs.getBoolean("FAV_DRUGS_ONOFF", false));

        professionButton.setOnClickListener(new ProfessionButtonListener(this));
        favouriteSwitch.setOnCheckedChangeListener(new SwitchListener(this, favouriteCountSpinner));
        // These are the offered favourite counts. The spinner adapter below uses this same array,
        // so a spinner index maps directly to a count.
        Integer[] favouriteCounts = {3, 5, 7};
        int countOptions = favouriteCounts.length;
        Integer favCount = Integer.valueOf(favouritePrefs.getInt("FAV_DRUGS_COUNT", 3));

        // Selects the index of the stored count: a stored 5 selects index 1 and the default 3
        // selects index 0. A value outside the list leaves the selection unchanged.
        for(int index = 0; index < countOptions; ++index) {
            if(favouriteCounts[index].equals(favCount)) {
                favouriteCountSpinner.setSelection(index);
                break;
            }
        }

        // The spinner is revealed here only when favourites are on; SwitchListener shows and hides
        // it on later toggles.
        if(favouriteSwitch.isChecked()) {
            favouriteCountSpinner.setVisibility(View.VISIBLE);
        }

        Switch reminderSwitch = (Switch) this.getActivity().findViewById(R.id.switchIlacHatirlatma);
        reminderSwitch.setChecked(favouritePrefs.getBoolean("ILAC_HATIRLATMA_ONOFF", false));
        // The reminder state is also kept in the favourites file, under "ILAC_HATIRLATMA_ONOFF".
        reminderSwitch.setOnCheckedChangeListener(new ReminderToggleListener(this));

        final RelativeLayout reminderButton = (RelativeLayout) this.getActivity()
                .findViewById(R.id.rlAcilUyariBilgiler);
        final Switch emergencyWarnSwitch = (Switch) this.getActivity()
                .findViewById(R.id.switchIlacAcilUyari);
        emergencyWarnSwitch.setChecked(favouritePrefs.getBoolean("ACIL_UYARI_ONOFF", false));
        emergencyWarnSwitch.setOnCheckedChangeListener(new EmergencyToggleListener(this, reminderButton));

        // The emergency details layout is revealed here only when the alert is already on.
        if(emergencyWarnSwitch.isChecked()) {
            reminderButton.setVisibility(View.VISIBLE);
        }

        this.emergencyNameView = (TextView) this.getActivity().findViewById(R.id.txtAcilUyariIsim);
        this.emergencyNumberView = (TextView) this.getActivity().findViewById(R.id.txtAcilUyariNumara);
        android.widget.Button emergencyNumberButton = (android.widget.Button) this.getActivity().findViewById(R.id.btnAcilUyariNoEkle);
        emergencyNumberButton.setOnClickListener(new SettingsButtonListener(this));
        // The saved contact name and number replace the layout's text only when they are present.
        if(favouritePrefs.getString("ACIL_DURUM_KISI", null) != null) {
            this.emergencyNameView.setText(favouritePrefs.getString("ACIL_DURUM_KISI", null));
        }

        if(favouritePrefs.getString("ACIL_DURUM_TELEFON", null) != null) {
            this.emergencyNumberView.setText(favouritePrefs.getString("ACIL_DURUM_TELEFON", null));
        }

        final ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.row_spn, favouriteCounts);
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        favouriteCountSpinner.setAdapter(adapter);
        favouriteCountSpinner.setOnItemClickListener(new FavDrugsCountListener(this, adapter, favouriteCountSpinner));
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the contact pick, is handled, and only when the user confirmed; a
        // cancelled pick changes nothing.
        switch(requestCode) {
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    Cursor contactCursor = null;
                    Cursor phoneCursor = null;
                    try {
                        Uri contactUri = data.getData();
                        // The first query reads the picked contact's row. Its _id links to the
                        // phone table, and display_name is the name shown.
                        contactCursor = this.getActivity().getContentResolver().query(contactUri, null, null, null, null);
                        String contactId;
                        String contactName;
                        if(contactCursor.moveToFirst()) {
                            contactId = contactCursor.getString(contactCursor.getColumnIndex("_id"));
                            contactName = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
                        } else {
                            contactId = null;
                            contactName = null;
                        }

                        contactCursor.close();
                        // "data1" is the phone number column, and only rows whose contact_id
                        // equals the picked _id are returned.
                        phoneCursor = this.getActivity().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1"},
                                "contact_id= ? ", new String[]{contactId}, null);
                        String phoneNumber = null;
                        // Only the first number is kept when the contact has several.
                        if(phoneCursor.moveToFirst()) {
                            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                        }

                        // Name and number are saved and shown separately, each only when found, so
                        // a contact without a phone keeps the earlier number. commit writes
                        // synchronously before the view updates.
                        if(contactName != null) {
                            this.favouritesEditor.putString("ACIL_DURUM_KISI", contactName);
                            this.favouritesEditor.commit();
                            this.emergencyNameView.setText(contactName);
                        }

                        if(phoneNumber != null) {
                            this.favouritesEditor.putString("ACIL_DURUM_TELEFON", phoneNumber);
                            this.favouritesEditor.commit();
                            this.emergencyNumberView.setText(phoneNumber);
                        }

                        phoneCursor.close();
                        contactCursor.close();
                    } catch (Exception e) {
                        Toast.makeText(this.getActivity(), "Kullanıcı telefonu alınamadı!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    } finally {
                        // The finally block closes whichever cursors were opened, including on the
                        // exception path.
                        if(phoneCursor != null) {
                            phoneCursor.close();
                        }

                        if(contactCursor != null) {
                            contactCursor.close();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view; onActivityCreated then
        // finds its widgets through the activity.
        return inflater.inflate(R.layout.settings, container, false);
    }

    public final void onPause() {
        // Pause and resume add nothing beyond the superclass.
        super.onPause();
    }

    public final void onResume() {
        super.onResume();
    }

    public final void onStart() {
        super.onStart();
        // The analytics reports run after the superclass call here, whereas HelpFragment reports
        // before it.
        com.obsalio.mobile.ObsalioEvent.onActivityStart(this.getActivity());
    }

    public final void onStop() {
        super.onStop();
        com.obsalio.mobile.ObsalioEvent.onActivityStop(this.getActivity());
    }
}
