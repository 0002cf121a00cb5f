package android.support.v7.internal.a;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

public final class m extends ActionMode implements MenuBuilder.Callback {

    private final MenuBuilder mMenu;
    private ActionMode.Callback mCallback;
    private WeakReference<View> mCustomView;
    private final Context mContext;
    final WindowDecorActionBar mActionBar;

    public m(WindowDecorActionBar actionBar, Context context, ActionMode.Callback callback) {
        super();
        this.mActionBar = actionBar;
        this.mContext = context;
        this.mCallback = callback;
        // The menu gets this object as its callback, so item and menu events come back through the
        // two onMenu... methods.
        this.mMenu = (new MenuBuilder(context)).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        this.mMenu.setCallback(this);
    }

    @Override
    public final void setSubtitle(CharSequence sequence) {
        this.mActionBar.mContextView.setSubtitle(sequence);
    }

    @Override
    public final void setCustomView(View view) {
        this.mActionBar.mContextView.setCustomView(view);
        this.mCustomView = new WeakReference<>(view);
    }

    @Override
    public final void setTitle(int resId) {
        this.setTitle(this.mActionBar.mContext.getResources().getString(resId));
    }

    @Override
    public final void setSubtitle(int resId) {
        this.setSubtitle(this.mActionBar.mContext.getResources().getString(resId));
    }

    @Override
    public final void setTitle(CharSequence sequence) {
        this.mActionBar.mContextView.setTitle(sequence);
    }

    @Override
    public final void setTitleOptionalHint(boolean z) {
        super.setTitleOptionalHint(z);
        this.mActionBar.mContextView.setTitleOptional(z);
    }

    @Override
    public final void finish() {
        // Acts only while this object is still the bar's mActionMode. Since that is set to null at
        // the end, a second call does nothing.
        if (this.mActionBar.mActionMode == this) {
            // When checkShowingFlags returns false, the callback is parked in mDeferredModeDestroyCallback with this in
            // mDeferredDestroyActionMode instead of being called now. Otherwise onDestroyActionMode runs at once.
            if (!WindowDecorActionBar.checkShowingFlags(this.mActionBar.mHiddenByApp, this.mActionBar.mHiddenBySystem)) {
                this.mActionBar.mDeferredDestroyActionMode = this;
                this.mActionBar.mDeferredModeDestroyCallback = this.mCallback;
            } else {
                this.mCallback.onDestroyActionMode(this);
            }

            // Once mCallback is null, onMenuItemSelected returns false and onMenuModeChange does nothing.
            this.mCallback = null;
            this.mActionBar.animateToMode(false);
            this.mActionBar.mContextView.closeMode();
            this.mActionBar.mDecorToolbar.getViewGroup().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            this.mActionBar.mOverlayLayout.setHideOnContentScrollEnabled(this.mActionBar.mHideOnContentScroll);
            this.mActionBar.mActionMode = null;
        }
    }

    @Override
    public final void invalidate() {
        if (this.mActionBar.mActionMode == this) {
            this.mMenu.stopDispatchingItemsChanged();

            try {
                // stop runs before the callback and start runs in finally, so the pair stays matched
                // even if the callback throws.
                this.mCallback.onPrepareActionMode(this, this.mMenu);
            } finally {
                this.mMenu.startDispatchingItemsChanged();
            }

        }
    }

    public final boolean dispatchOnCreate() {
        this.mMenu.stopDispatchingItemsChanged();

        try {
            return this.mCallback.onCreateActionMode(this, this.mMenu);
        } finally {
            this.mMenu.startDispatchingItemsChanged();
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return this.mCallback != null ? this.mCallback.onActionItemClicked(this, item) : false;
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
        if (this.mCallback != null) {
            this.invalidate();
            this.mActionBar.mContextView.showOverflowMenu();
        }

    }

    @Override
    public final CharSequence getTitle() {
        return this.mActionBar.mContextView.getTitle();
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.mActionBar.mContextView.getSubtitle();
    }

    @Override
    public final boolean isTitleOptional() {
        return this.mActionBar.mContextView.isTitleOptional();
    }

    @Override
    public final Menu getMenu() {
        return this.mMenu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return new SupportMenuInflater(this.mContext);
    }

    @Override
    public final View getCustomView() {
        // Returns null once the view has been collected, because only a weak reference is kept.
        return this.mCustomView != null ? this.mCustomView.get() : null;
    }
}
