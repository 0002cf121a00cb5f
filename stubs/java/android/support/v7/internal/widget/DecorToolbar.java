// Stand-in for the support-library interface android.support.v7.internal.widget.DecorToolbar of appcompat 22.x
// (a class here, holding the real one).
// It hands on to an appcompat 28 android.support.v7.widget.DecorToolbar (e.g. ToolbarWidgetWrapper).
package android.support.v7.internal.widget;

import android.view.ViewGroup;

public class DecorToolbar {

    private final android.support.v7.widget.DecorToolbar a;

    public DecorToolbar(android.support.v7.widget.DecorToolbar toolbar) {
        this.a = toolbar;
    }

    // getViewGroup
    public ViewGroup a() {
        return this.a.getViewGroup();
    }
}
