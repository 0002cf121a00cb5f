// Stand-in for the support-library interface android.support.v7.view.ActionMode.Callback as appcompat 22.x named it
// (ProGuard name android.support.v7.f.b). Only the members android.support.v7.internal.a.m calls.
package android.support.v7.f;

import android.view.Menu;
import android.view.MenuItem;

public interface b {

    // onCreateActionMode
    boolean a(a_2 mode, Menu menu);

    // onPrepareActionMode
    boolean b(a_2 mode, Menu menu);

    // onActionItemClicked
    boolean a(a_2 mode, MenuItem item);

    // onDestroyActionMode
    void a(a_2 mode);
}
