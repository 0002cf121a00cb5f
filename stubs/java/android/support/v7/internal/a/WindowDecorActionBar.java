// Stand-in for the support-library class WindowDecorActionBar of appcompat 22.x (ProGuard name
// android.support.v7.internal.a.i): only the fields and methods its action mode android.support.v7.internal.a.m uses.
// appcompat 28's android.support.v7.app.WindowDecorActionBar keeps these fields package-private and never holds an m.
// The views it holds are appcompat 28's ActionBarContextView, DecorToolbar and ActionBarOverlayLayout.
package android.support.v7.internal.a;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionBarOverlayLayout;
import android.support.v7.widget.DecorToolbar;
import android.view.View;

public class WindowDecorActionBar {

    m mActionMode;
    ActionMode mDeferredDestroyActionMode;
    ActionMode.Callback mDeferredModeDestroyCallback;
    boolean mHideOnContentScroll;
    Context mContext;
    ActionBarOverlayLayout mOverlayLayout;
    DecorToolbar mDecorToolbar;
    ActionBarContextView mContextView;
    boolean mHiddenByApp;
    boolean mHiddenBySystem;

    // The bar shows unless it is hidden by the app or the system.
    static boolean checkShowingFlags(boolean hiddenByApp, boolean hiddenBySystem) {
        // Appcompat's version also takes a flag for a showing action mode and returns true while
        // one shows; this one has no such case.
        return !(hiddenByApp || hiddenBySystem);
    }

    // Without the animation: the context view takes the toolbar's place while a mode is on.
    void animateToMode(boolean toActionMode) {
        // Appcompat first shows or hides the bar for the mode before swapping the two views; this
        // skips that step.
        this.mDecorToolbar.getViewGroup().setVisibility(toActionMode ? View.INVISIBLE : View.VISIBLE);
        this.mContextView.setVisibility(toActionMode ? View.VISIBLE : View.GONE);
    }
}
