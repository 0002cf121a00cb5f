// Stand-in for the support-library class MenuBuilder as appcompat 22.x named it
// (ProGuard name android.support.v7.internal.view.menu.i). It is appcompat 28's
// android.support.v7.view.menu.MenuBuilder, which does the work; the short names hand on to it.
package android.support.v7.internal.view.menu;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

public class i extends MenuBuilder {

    public i(Context context) {
        super(context);
    }

    // setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM); ProGuard dropped the constant argument.
    public i a() {
        this.setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return this;
    }

    // setCallback
    public void a(final j callback) {
        this.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // A submenu reports its own builder; the callback takes this menu, its root.
                return callback.a(i.this, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
                callback.a(i.this);
            }
        });
    }

    // stopDispatchingItemsChanged
    public void g() {
        this.stopDispatchingItemsChanged();
    }

    // startDispatchingItemsChanged
    public void h() {
        this.startDispatchingItemsChanged();
    }
}
