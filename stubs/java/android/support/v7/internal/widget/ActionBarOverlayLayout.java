// Stand-in for the support-library class android.support.v7.internal.widget.ActionBarOverlayLayout of appcompat 22.x.
// It is appcompat 28's android.support.v7.widget.ActionBarOverlayLayout, which does the work.
package android.support.v7.internal.widget;

import android.content.Context;

public class ActionBarOverlayLayout extends android.support.v7.widget.ActionBarOverlayLayout {

    public ActionBarOverlayLayout(Context context) {
        super(context);
    }

    // setHideOnContentScrollEnabled
    public void b(boolean hideOnContentScroll) {
        this.setHideOnContentScrollEnabled(hideOnContentScroll);
    }
}
