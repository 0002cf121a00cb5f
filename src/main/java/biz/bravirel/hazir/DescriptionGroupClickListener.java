/*
 * Registers as the group click handler of the Description list without changing how groups behave.
 */
package biz.bravirel.hazir;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Leaves group taps to the list, which expands or collapses the group.
 */
final class DescriptionGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final Description activity;

    DescriptionGroupClickListener(Description description) {
        this.activity = description;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // false keeps the default expand and collapse.
        return false;
    }
}
