package android.support.v7.internal.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v7.f.a_2;
import android.support.v7.internal.widget.ActionBarContextView;
import android.support.v7.internal.widget.ActionBarOverlayLayout;
import android.support.v7.internal.widget.DecorToolbar;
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

// L1: the action mode m shows its title and subtitle on the bar's context view, passes invalidate to the callback's
// onPrepare, and finish ends the mode once.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionModeTest {

    @Test
    public void titlesInvalidateAndFinish() {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        i bar = new i();
        bar.j = ctx;
        bar.q = new ActionBarContextView(ctx);
        bar.p = new DecorToolbar(new ToolbarWidgetWrapper(new Toolbar(ctx), false));
        bar.n = new ActionBarOverlayLayout(ctx);
        final int[] calls = new int[3]; // create, prepare, destroy
        m mode = new m(bar, ctx, new android.support.v7.f.b() {
            public boolean a(a_2 am, Menu menu) { calls[0]++; return true; }
            public boolean b(a_2 am, Menu menu) { calls[1]++; return true; }
            public boolean a(a_2 am, MenuItem item) { return false; }
            public void a(a_2 am) { calls[2]++; }
        });
        bar.a = mode;
        assertTrue(mode.e());
        bar.e(true);

        mode.b("Title");
        mode.a("Sub");
        assertEquals("Title", bar.q.getTitle().toString());
        assertEquals("Sub", mode.g().toString());
        mode.a(android.R.string.ok);      // setTitle(int)
        mode.b(android.R.string.cancel);  // setSubtitle(int)
        assertEquals(ctx.getString(android.R.string.ok), mode.f().toString());
        assertEquals(ctx.getString(android.R.string.cancel), bar.q.getSubtitle().toString());

        mode.d();
        assertEquals(1, calls[1]);

        mode.c();
        mode.c();
        assertEquals(1, calls[2]);
        assertNull(bar.a);
        assertEquals(View.GONE, bar.q.getVisibility());
        assertNull(bar.b_3); // shown bar: the callback ran at once, nothing deferred
        mode.d(); // no longer the bar's mode: nothing reaches the callback
        assertEquals(1, calls[1]);
    }
}
