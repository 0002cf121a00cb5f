/*
 * Robolectric smoke test that starts the app the way a launcher would and captures screenshots
 * along the way. It finds the launcher activity through the package manager and starts it. It then
 * polls the main looper until the splash starts another activity or ten seconds pass. That intent
 * builds the main activity, whose pager is stepped through page by page with a screenshot after
 * each page.
 */
package biz.bravirel.hazir;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host (Robolectric) as a phone starts it, from the manifest's launcher activity with
 * MyApp, lets the splash hand over to the main screen, opens each tab and writes a screenshot of each screen to
 * target/screens/. Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The launcher activity, as the manifest names it
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("biz.bravirel.hazir");
        // get(0) throws IndexOutOfBoundsException when no activity handles the launcher intent,
        // which fails the test before any screen is built.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        // setup() runs create, start, postCreate, resume and visible, so the splash is drawn and
        // its delayed work is queued before polling starts.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        screenshot(splash, "00-splash");
        Intent next = null;
        // Idles the main looper in 100 ms steps of looper time while the deadline is checked
        // against wall-clock time; the loop ends as soon as a started activity appears.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The intent the splash started, extras included, is reused so the main screen gets the
        // same input it would get on a device.
        FirstClass main = Robolectric.buildActivity(FirstClass.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.main_vp);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Passing false disables the page animation, and the 500 ms idle lets work posted to
            // the main looper run before the capture.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            // Names pair the page number with the section name, e.g. page 0 of a section named
            // HOME becomes "01-HOME"; sections needs at least as many entries as the adapter has
            // pages.
            screenshot(main, String.format("%02d-%s", i + 1, main.sections[i].name()));
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at an exact 1080x1920 regardless of the
        // configured qualifiers, so every screenshot has the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Real pixels come from the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists and its result is ignored; a folder
        // that could not be created surfaces as a FileNotFoundException from the stream.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
