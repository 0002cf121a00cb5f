/*
 * Opens the Description screen for a tapped row of the favourites list. It reads the row from the
 * fragment's current listAdapter, which FavouriteItemClickListener replaces, and passes the drug's
 * code as the int extra "id".
 */
package biz.bravirel.hazir.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import biz.bravirel.hazir.Description;
import biz.bravirel.hazir.model.SearchResult;

final class DrugItemClickListener implements AdapterView.OnItemClickListener {
    final FavouritesFragment fragment;

    DrugItemClickListener(FavouritesFragment f) {
        fragment = f;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        Intent intent = new Intent(fragment.getActivity(), Description.class);
        Bundle bundle = new Bundle();
        // Rows are cast to SearchResult, so the adapter must hold only SearchResult items.
        bundle.putInt("id", ((SearchResult)fragment.listAdapter.getItem(i)).getCode().intValue());
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }

}
