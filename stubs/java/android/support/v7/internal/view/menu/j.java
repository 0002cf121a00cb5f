// Stand-in for the support-library interface MenuBuilder.Callback as appcompat 22.x named it
// (ProGuard name android.support.v7.internal.view.menu.j). i hands appcompat 28's
// android.support.v7.view.menu.MenuBuilder.Callback events on to it.
package android.support.v7.internal.view.menu;

import android.view.MenuItem;

public interface j {

    // onMenuItemSelected
    boolean a(i menu, MenuItem item);

    // onMenuModeChange
    void a(i menu);
}
