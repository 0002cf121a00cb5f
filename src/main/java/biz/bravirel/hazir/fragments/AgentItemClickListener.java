/*
 * Handles a tap on an active-ingredient suggestion. It reads the picked NamedCode from the
 * fragment's agentAdapter and records the search in the secondary database. It then sends an
 * analytics event tagged with the stored profession and opens DrugsFromEnd with the ingredient
 * code under "etken". The adapter must already be attached to the fragment, which
 * AgentSearchFragment does before registering this listener.
 */
package biz.bravirel.hazir.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import biz.bravirel.hazir.DrugsFromEnd;
import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.DosageEntry;
import biz.bravirel.hazir.model.NamedCode;

import com.obsalio.mobile.ObsalioEvent;
import com.obsalio.mobile.ObsalioException;

import org.json.JSONException;
import org.json.JSONObject;

final class AgentItemClickListener implements AdapterView.OnItemClickListener {
    final AgentSearchFragment fragment;

    AgentItemClickListener(AgentSearchFragment agentSearchFragment) {
        this.fragment = agentSearchFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(fragment.getActivity(), DrugsFromEnd.class);
        Bundle b = new Bundle();
        String agentName;
        // The suggestion at the clicked position supplies the label for analytics and the code for
        // both the extras and the saved search.
        NamedCode ingItem = fragment.agentAdapter.getAgentAt(position);
        agentName = ingItem.getLabel();
        b.putInt("etken", ingItem.getCode());
        // The last value 2 is the same number WhoAmIFragment passes first to getTopSearches when
        // it reads ingredient searches.
        DatabaseHolder.secondary.saveSearch(new DosageEntry(ingItem.getCode(), 0, 2));
        SharedPreferences sharedPref = fragment.getActivity().getSharedPreferences("ILAC_GUNCELLEME", Context.MODE_PRIVATE);
        String meslekAdi;
        // With no profession stored, the event is labelled "Diğer", so its name becomes "Etken by
        // Diğer".
        if (sharedPref.getString("MESLEK_SECIMI", null) != null) {
            meslekAdi = sharedPref.getString("MESLEK_SECIMI", null);
        } else {
            meslekAdi = "Diğer";
        }

        // Send analytics
        String agent = "Etken by " + meslekAdi;
        // JSON or analytics failures are swallowed, so the activity below still starts.
        try {
            JSONObject json = new JSONObject();
            json.put("userTitle", meslekAdi);
            json.put("etkenName", agentName);
            ObsalioEvent.sendCustomEvent(agent, json);
        } catch (JSONException | ObsalioException e) {
        }
        i.putExtras(b);
        fragment.startActivity(i);
    }
}
