/*
 * Handles taps on child rows of the Description screen's expandable list. It opens another
 * Description for the tapped drug and passes the drug's code under the "id" extra.
 */
package biz.bravirel.hazir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import biz.bravirel.hazir.model.SearchResult;

/**
 * Opens the details of an equivalent drug tapped in the expandable list.
 */
final class DescriptionChildClickListener implements ExpandableListView.OnChildClickListener {
    final Description activity;

    DescriptionChildClickListener(Description description) {
        this.activity = description;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // The child comes from the list's own adapter, so that adapter's children must be
        // SearchResult objects with a non-null code for the cast and the unboxing below.
        SearchResult drug = (SearchResult) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        Intent intent = new Intent(activity, Description.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", drug.getCode().intValue());
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Returning true marks the tap as handled.
        return true;
    }
}
