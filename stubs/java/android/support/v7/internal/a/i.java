// Stand-in for the support-library class WindowDecorActionBar of appcompat 22.x (ProGuard name
// android.support.v7.internal.a.i): only the fields and methods its action mode android.support.v7.internal.a.m uses.
// The views it holds are the stand-ins in android.support.v7.internal.widget, which hand on to appcompat 28's
// ActionBarContextView, DecorToolbar and ActionBarOverlayLayout.
package android.support.v7.internal.a;

import android.content.Context;
import android.view.View;

import android.support.v7.internal.widget.ActionBarContextView;
import android.support.v7.internal.widget.ActionBarOverlayLayout;
import android.support.v7.internal.widget.DecorToolbar;

public class i {

    // mActionMode
    m a;
    // mDeferredDestroyActionMode
    android.support.v7.f.a_2 b_3;
    // mDeferredModeDestroyCallback
    android.support.v7.f.b c;
    // mHideOnContentScroll
    boolean d;
    // mContext
    Context j;
    // mOverlayLayout
    ActionBarOverlayLayout n;
    // mDecorToolbar
    DecorToolbar p;
    // mContextView
    ActionBarContextView q;
    // mHiddenByApp, mHiddenBySystem
    boolean D;
    boolean E;

    // checkShowingFlags(hiddenByApp, hiddenBySystem, false): the bar shows unless it is hidden by the app or the system.
    static boolean access$2600(boolean hiddenByApp, boolean hiddenBySystem) {
        return !(hiddenByApp || hiddenBySystem);
    }

    // animateToMode, without the animation: the context view takes the toolbar's place while a mode is on.
    void e(boolean toActionMode) {
        this.p.a().setVisibility(toActionMode ? View.INVISIBLE : View.VISIBLE);
        this.q.setVisibility(toActionMode ? View.VISIBLE : View.GONE);
    }
}
