package biz.bravirel.hazir.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.model.SearchResult;

import java.util.List;

/**
 * The equivalents ("muadil") of a drug on the Description screen: a single group whose children
 * are the drugs with the same active ingredient.
 */
public final class DrugExpandableAdapter extends BaseExpandableListAdapter {

    private static final String GROUP_TITLE = "Muadil (Eşdeğer) İlaçlar";

    private final LayoutInflater inflater;

    private final List<String> groups;

    private final List<SearchResult> children;

    public DrugExpandableAdapter(Context context, List<String> groups, List<SearchResult> children) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.children = children;
        // An empty group list gets the one equivalents group.
        if (this.groups.isEmpty()) {
            this.groups.add(GROUP_TITLE);
        }
    }

    public void addItem(SearchResult drug) {
        children.add(drug);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public SearchResult getChild(int groupPosition, int childPosition) {
        return children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Integer code = children.get(childPosition).getCode();
        return code != null ? code : childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.row_muadil_group, parent, false);
        }
        ((TextView) row.findViewById(R.id.txtMuadilGrup)).setText(getGroup(groupPosition) + " (" + children.size() + ")");
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.row_muadil, parent, false);
        }
        SearchResult drug = getChild(groupPosition, childPosition);
        ((TextView) row.findViewById(R.id.txtMuadilIlacAdi)).setText(drug.getName());
        ((TextView) row.findViewById(R.id.txtMuadilFiyat)).setText(DrugListAdapter.formatPrice(drug.getScore()));
        return row;
    }

    // Children open their own Description, so they must be selectable.
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
