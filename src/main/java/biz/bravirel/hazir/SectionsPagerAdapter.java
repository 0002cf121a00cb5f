/*
 * FragmentPagerAdapter over a given Section array: the count and titles come from the array,
 * getItem builds a page on first request through newFragment, and instantiateItem records
 * whichever fragment the manager actually attached. Both write into the fragments array, indexed
 * like sections, so each position holds one current instance.
 */
package biz.bravirel.hazir;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import biz.bravirel.hazir.fragments.AgentSearchFragment;
import biz.bravirel.hazir.fragments.BarcodeFragment;
import biz.bravirel.hazir.fragments.FavoritesFragment;
import biz.bravirel.hazir.fragments.FavouritesFragment;
import biz.bravirel.hazir.fragments.HelpFragment;
import biz.bravirel.hazir.fragments.IndicationSearchFragment;
import biz.bravirel.hazir.fragments.PrescriptionsFragment;
import biz.bravirel.hazir.fragments.SettingsFragment;
import biz.bravirel.hazir.fragments.WhoAmIFragment;

/**
 * One fragment per section. getItem returns the same instance every time, and the instance the
 * pager really shows (a restored one after recreation), so FirstClass can reach the live pages.
 */
final class SectionsPagerAdapter extends FragmentPagerAdapter {
    private final Section[] sections;
    private final Fragment[] fragments;

    SectionsPagerAdapter(FragmentManager fragmentManager, Section[] sections) {
        super(fragmentManager);
        this.sections = sections;
        // Slots start null and are filled lazily by getItem or instantiateItem.
        this.fragments = new Fragment[sections.length];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment manager hands back a restored fragment if it has one for this position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // When the manager already holds a fragment for this position, it attaches that one
        // without calling getItem. Only this line puts such a restored page into the slot.
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // A filled slot is returned as is, so repeated calls never build a second page for a
        // position.
        if (fragments[position] == null) {
            fragments[position] = newFragment(sections[position]);
        }
        return fragments[position];
    }

    private static Fragment newFragment(Section section) {
        switch (section) {
            case ARA:
                return FavouritesFragment.newInstance();
            case ENDIKASYON:
                return IndicationSearchFragment.newInstance();
            case ETKEN:
                return AgentSearchFragment.newInstance();
            case BARKOD:
                return BarcodeFragment.newInstance();
            case FAVORILER:
                return FavoritesFragment.newInstance();
            case RECETELER:
                return PrescriptionsFragment.newInstance();
            case BENKIMIM:
                return WhoAmIFragment.newInstance();
            case AYARLAR:
                return SettingsFragment.newInstance();
            // The default branch covers YARDIM and any constant without its own case.
            default:
                return HelpFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sections[position].toString();
    }

    @Override
    public int getCount() {
        return sections.length;
    }
}
