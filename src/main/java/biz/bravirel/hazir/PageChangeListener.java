/*
 * Reacts to ViewPager page changes on the main screen; the scroll callbacks do nothing.
 */
package biz.bravirel.hazir;

import android.support.v4.view.ViewPager;

/**
 * Keeps the drawer selection on the shown page, hides a snack bar message and shows the page's
 * running ad behind it.
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final FirstClass activity;

    PageChangeListener(FirstClass firstClass) {
        this.activity = firstClass;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // sections is indexed by page position, so it needs at least as many entries as the pager
        // has pages.
        activity.drawerAdapter.setSelectedSection(activity.sections[position]);
        // Any snack bar message from the previous page is dismissed before the background changes.
        activity.snackBar.dismiss();
        activity.setBackgroundImage(activity.pagerAdapter.getItem(position), position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
