/*
 * Backs a two-level list of cities grouped under headings. Each group is a map read for
 * "groupName", and the list at the same index of childrenByGroup holds that group's child maps,
 * read for "cityName". Group rows and child rows share one row layout, and group rows also show an
 * icon whose drawable follows the expanded state. Row ids are plain positions and hasStableIds
 * reports false, so ids are not kept across changes to the lists.
 */
package com.beldario.appid1585.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1585.R;

import java.util.ArrayList;
import java.util.Map;

public class CityExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    ArrayList<Map<String, String>> groups;
    /**
     * Parallel to groups: entry i holds the children of group i, so it needs at least as many
     * entries as groups. A missing entry makes getChildrenCount and getChild throw
     * IndexOutOfBoundsException.
     */
    ArrayList<ArrayList<Map<String, String>>> childrenByGroup;
    ArrayList<Map<String, String>> extraItems;

    public CityExpandableAdapter(Context context,
                ArrayList<Map<String, String>> groups,
                ArrayList<ArrayList<Map<String, String>>> childrenByGroup,
                ArrayList<Map<String, String>> extraItems) {
        super();
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.extraItems = extraItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenByGroup.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View view,
                             ViewGroup viewGroup) {

        // A recycled row is reused as it is and only its text is overwritten. A new row is
        // inflated only when none is passed in.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.standart_listview_item, viewGroup, false);
        }

        TextView text = (TextView) view.findViewById(R.id.standart_listview_item_text);
        // A child map without "cityName" gives null here, which leaves the row's text empty.
        String name = childrenByGroup.get(groupPosition).get(childPosition).get("cityName");
        text.setText(name);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Map<String, String>> subArray;
        subArray = childrenByGroup.get(groupPosition);
        return subArray.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View view,
                             ViewGroup parent) {

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }

        TextView text = (TextView) view.findViewById(R.id.standart_listview_item_text);
        Map<String, String> group = groups.get(groupPosition);
        String name = group.get("groupName");
        text.setText(name);
        ImageView icon = (ImageView) view.findViewById(R.id.standart_listview_item_icon);
        // Set on every bind, so a group row shows the icon whatever state the recycled view was
        // in.
        icon.setVisibility(View.VISIBLE);
        // The drawable is chosen from isExpanded on each call, so a group's icon changes when the
        // row is rebound after expanding or collapsing.
        if (isExpanded) {
            icon.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);
        } else {
            icon.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
