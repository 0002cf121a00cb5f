/*
 * Feeds FirstClass's sections array to the drawer list as one TextView row per section, and turns
 * a row tap into a page change. getView tags each row with its position, so onClick can map the
 * tap back to a ViewPager page before closing the drawer. setSelectedSection stores the section to
 * highlight and redraws every row.
 */
package biz.bravirel.hazir;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Side drawer rows, one per section of the main screen. The selected section is highlighted; a
 * tap shows that page and closes the drawer.
 */
final class DrawerAdapter extends BaseAdapter implements View.OnClickListener {
    final FirstClass activity;
    private final LayoutInflater inflater;
    /**
     * Compared by reference in getView. It is null until first set, so no row is highlighted
     * before then.
     */
    private Section selectedSection;

    DrawerAdapter(FirstClass firstClass, Context context) {
        this.activity = firstClass;
        this.inflater = LayoutInflater.from(context);
    }

    void setSelectedSection(Section section) {
        this.selectedSection = section;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activity.sections.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.sections[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old settings, so text, style, colour, tag and listener are all
        // set again below for the new position.
        TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.row_drawer, parent, false));
        Section section = activity.sections[position];
        boolean selected = section == selectedSection;
        row.setText(section.toString());
        row.setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
        row.setBackgroundColor(row.getResources().getColor(selected ? R.color.colorDrawerRowSelected : R.color.colorDrawerRow));
        // The tag is the position, which onClick uses as the page index, so sections must be in
        // the same order as the pager's pages.
        row.setTag(Integer.valueOf(position));
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public void onClick(View view) {
        // When PageChangeListener is registered on the pager, selecting the page is what moves the
        // highlight in this adapter.
        activity.viewPager.setCurrentItem((Integer) view.getTag());
        activity.drawerLayout.closeDrawer(activity.drawerFrame);
    }
}
