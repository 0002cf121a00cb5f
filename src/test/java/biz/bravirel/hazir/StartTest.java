/*
 * Builds Splash and advances the main looper in 100 ms steps, for up to 10 seconds, until Splash
 * has started an activity and is finishing. It then builds FirstClass from that intent. Finally it
 * walks all nine pages of the main ViewPager, checking that each page fragment has a view and the
 * expected title.
 */
package biz.bravirel.hazir;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher reaches the main screen, and every tab's page is built. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainScreenWithNineTabs() throws Exception {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        Intent next = null;
        // The loop stops once both conditions hold or at the deadline. The asserts below tell
        // which condition was missing.
        for (long end = System.currentTimeMillis() + 10000;
                (next == null || !splash.get().isFinishing()) && System.currentTimeMillis() < end; ) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes the intent it returns, so the first one found is kept
            // instead of being polled again.
            next = next != null ? next : shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("splash opens the main screen", next);
        assertEquals(FirstClass.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        FirstClass main = Robolectric.buildActivity(FirstClass.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.main_vp);
        assertEquals(9, pager.getAdapter().getCount());
        String[] titles = {"ARA", "ENDİKASYON", "ETKEN", "BARKOD", "FAVORİLER", "REÇETELER", "BEN KİMİM", "AYARLAR", "YARDIM"};
        for (int i = 0; i < 9; i++) {
            // Selecting a page and idling lets the pager attach its fragment and create the view
            // checked below.
            pager.setCurrentItem(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertNotNull(page.getView());
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
    }
}
