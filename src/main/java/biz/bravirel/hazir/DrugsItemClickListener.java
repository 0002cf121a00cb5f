/*
 * Turns a tap on DrugsFromEnd's list into a Description screen for the tapped SearchResult. The
 * code goes under the "id" extra, the same key DescriptionChildClickListener uses.
 */
package biz.bravirel.hazir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import biz.bravirel.hazir.model.SearchResult;

/**
 * Opens the details of the drug tapped in DrugsFromEnd's list.
 */
final class DrugsItemClickListener implements AdapterView.OnItemClickListener {
    final DrugsFromEnd activity;

    DrugsItemClickListener(DrugsFromEnd drugsFromEnd) {
        this.activity = drugsFromEnd;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition asks the list's adapter, so that adapter must hold SearchResult items
        // with a non-null code.
        SearchResult drug = (SearchResult) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, Description.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", drug.getCode().intValue());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
