/*
 * Opens the Description screen for a tapped favourite, passing the drug code of the SearchResult
 * at that position under "id". The screen is started with startActivityForResult and request code
 * 0, so its result is returned to the fragment.
 */
package biz.bravirel.hazir.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import biz.bravirel.hazir.Description;
import biz.bravirel.hazir.model.SearchResult;

final class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
    final FavoritesFragment fragment;

    FavoriteItemClickListener(FavoritesFragment f) {
        this.fragment = f;
    }

    /**
     * @param adapterView
     *            adapter view
     * @param view
     *            click time view
     * @param position
     *            position
     * @param id
     *            item id
     */
    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
            final long id) {
        Intent i = new Intent(fragment.getActivity(), Description.class);
        Bundle b = new Bundle();
        // The position indexes the fragment's favoritesAdapter directly, so the adapter must be
        // the one bound to the clicked list.
        SearchResult item = (SearchResult) fragment.favoritesAdapter.getItem(position);
        b.putInt("id", item.getCode());
        i.putExtras(b);
        fragment.startActivityForResult(i, 0);
    }
}
