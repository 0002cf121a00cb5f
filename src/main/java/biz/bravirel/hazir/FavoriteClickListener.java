/*
 * Toggles the shown drug in the FAVORILER string of the FAVOURITES preferences, then flips
 * activity.isFavorite and the star icon to match. The stored list is rebuilt on every tap rather
 * than edited in place.
 */
package biz.bravirel.hazir;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Adds the shown drug to the starred drugs, or removes it, and swaps the star icon.
 */
final class FavoriteClickListener implements View.OnClickListener {
    final Description activity;

    FavoriteClickListener(Description description) {
        this.activity = description;
    }

    @Override
    public final void onClick(View view) {
        SharedPreferences shared = activity.getSharedPreferences("FAVOURITES", Context.MODE_PRIVATE);
        // Same format Description reads: drug ids joined by '#', compared token by token.
        String val = shared.getString("FAVORILER", null);
        String id = "" + activity.drugId;
        StringBuilder kept = new StringBuilder();
        if (val != null && val.length() != 0) {
            // The current id is always dropped first, which also removes duplicates, and empty
            // tokens are skipped. For example, "12##34" with id 34 leaves kept as "12".
            for (String token : val.split("#")) {
                if (token.length() == 0 || token.equals(id)) {
                    continue;
                }
                if (kept.length() != 0) {
                    kept.append('#');
                }
                kept.append(token);
            }
        }
        // Adding appends the id once at the end; for example, "12#34" with a non-favourite id 56
        // becomes "12#34#56".
        if (!activity.isFavorite) {
            if (kept.length() != 0) {
                kept.append('#');
            }
            kept.append(id);
        }
        // apply writes to disk in the background, while the in-memory preferences already hold the
        // new string.
        shared.edit().putString("FAVORILER", kept.toString()).apply();

        activity.isFavorite = !activity.isFavorite;
        activity.favoriteIcon.setImageDrawable(activity.getResources().getDrawable(
                activity.isFavorite ? R.drawable.dolustar : R.drawable.bosstar));
    }
}
