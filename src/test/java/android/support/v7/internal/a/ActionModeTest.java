/*
 * Robolectric test that wires a WindowDecorActionBar by hand and drives an action mode through its
 * lifecycle. A callback counts the create, prepare and destroy calls in an int array. The
 * assertions check how many times each ran and what the bar's context view and mode fields hold
 * afterwards.
 */
package android.support.v7.internal.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionBarOverlayLayout;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ToolbarWidgetWrapper;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The action mode m shows its title and subtitle on the bar's context view, passes invalidate to the callback's
// onPrepare, and finish ends the mode once.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionModeTest {

    @Test
    public void titlesInvalidateAndFinish() {
        // A themed AppCompat context is needed because the AppCompat views created below read
        // theme attributes when they are constructed.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        // The bar's fields are assigned directly instead of through an activity, so the test needs
        // no window.
        WindowDecorActionBar bar = new WindowDecorActionBar();
        bar.mContext = ctx;
        bar.mContextView = new ActionBarContextView(ctx);
        bar.mDecorToolbar = new ToolbarWidgetWrapper(new Toolbar(ctx), false);
        bar.mOverlayLayout = new ActionBarOverlayLayout(ctx);
        // An array lets the anonymous callback increment counts, since captured locals must be
        // effectively final.
        final int[] calls = new int[3]; // create, prepare, destroy
        m mode = new m(bar, ctx, new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode am, Menu menu) { calls[0]++; return true; }
            public boolean onPrepareActionMode(ActionMode am, Menu menu) { calls[1]++; return true; }
            public boolean onActionItemClicked(ActionMode am, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode am) { calls[2]++; }
        });
        // Set as the bar's current mode; the final assertions rely on finish clearing this field.
        bar.mActionMode = mode;
        assertTrue(mode.dispatchOnCreate());
        // Switches the bar into action-mode display before the titles are checked on its context
        // view.
        bar.animateToMode(true);

        mode.setTitle("Title");
        mode.setSubtitle("Sub");
        assertEquals("Title", bar.mContextView.getTitle().toString());
        assertEquals("Sub", mode.getSubtitle().toString());
        // The int overloads resolve resource ids, so the expected text is read through the same
        // themed context.
        mode.setTitle(android.R.string.ok);
        mode.setSubtitle(android.R.string.cancel);
        assertEquals(ctx.getString(android.R.string.ok), mode.getTitle().toString());
        assertEquals(ctx.getString(android.R.string.cancel), bar.mContextView.getSubtitle().toString());

        // Exactly one prepare call is expected, because the earlier create is counted in calls[0],
        // not calls[1].
        mode.invalidate();
        assertEquals(1, calls[1]);

        mode.finish();
        // The second finish must change nothing, which the destroy count staying at 1 confirms.
        mode.finish();
        assertEquals(1, calls[2]);
        assertNull(bar.mActionMode);
        assertEquals(View.GONE, bar.mContextView.getVisibility());
        assertNull(bar.mDeferredDestroyActionMode); // shown bar: the callback ran at once, nothing deferred
        mode.invalidate(); // no longer the bar's mode: nothing reaches the callback
        assertEquals(1, calls[1]);
    }
}
