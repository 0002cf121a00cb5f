/*
 * Keeps a horizontal drag that starts on a Slider or Switch from turning the page, by reporting
 * such a view as able to scroll when the pager checks the touched view and its children.
 */
package biz.bravirel.hazir;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rey.material.widget.Slider;
import com.rey.material.widget.Switch;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // checkV is true for the children the base class checks, so a Slider or Switch at any
        // depth under the touch point counts as scrollable.
        return super.canScroll(v, checkV, dx, x, y) || (checkV && (v instanceof Slider || v instanceof Switch));
    }
}
