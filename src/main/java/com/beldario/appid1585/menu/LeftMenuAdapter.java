/*
 * Turns left-menu rows into list items with a title and an icon chosen from the row's item_type.
 * Each row is a map of column names to strings. Rows are looked up by position in the SparseArray,
 * and each view reuses the recycled row when one is given.
 */
package com.beldario.appid1585.menu;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1585.R;

import java.util.HashMap;

public class LeftMenuAdapter extends BaseAdapter {
    final String tag = "LeftMenuSqlAdapter";
    Context context;
    TextView titleView;
    ImageView iconView;
    /**
     * getView fetches rows by a key equal to the list position, and getCount uses the array size,
     * so the keys must run from 0 to size()-1.
     */
    SparseArray<HashMap<String, String>> items;

    public LeftMenuAdapter(Context context, SparseArray<HashMap<String, String>> items) {

        this.context = context;
        this.items = items;
    }

    /**
     * Maps each known item_type to its icon; any other type, such as "news", falls back to the
     * info icon.
     */
    private int iconForType(String type){
        if (type.equals("main")) {
            return R.drawable.ic_home_grey600_24dp;
        } else if (type.equals("favorites")) {
            return R.drawable.ic_favorite_grey600_24dp;
        } else if (type.equals("invitation")) {
            return R.drawable.ic_event_grey600_24dp;
        } else if (type.equals("route")) {
            return R.drawable.ic_explore_grey600_24dp;
        } else if (type.equals("link_to_single_guide")) {
            return R.drawable.ic_file_download_black_24dp;
        } else if (type.equals("apps_relations")) {
            return R.drawable.ic_map_grey600_24dp;
        } else if (type.equals("add_company")) {
            return R.drawable.ic_add_grey600_24dp;
        } else if (type.equals("contact_us")) {
            return R.drawable.ic_mail_grey600_24dp;
        } else if (type.equals("settings")) {
            return R.drawable.ic_settings_grey600_24dp;
        } else if (type.equals("premium_access")) {
            return R.drawable.ic_cake_grey600_24dp;
        } else if (type.equals("picture")) {
            return R.drawable.ic_directions_subway_grey600_24dp;
        } else {
            return R.drawable.ic_info_grey600_24dp;
        }
    }


    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns no item and id 0 for every row, so callers must read row data from the items array
     * directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is; below, only the title (when a name is present) and
        // the icon are overwritten.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.left_menu_item, parent,false);

        HashMap<String, String> map = this.items.get(position);
        String type = map.get("item_type");


        // Both view fields are overwritten on every call, so they hold the views of the last row
        // bound.
        titleView = (TextView) convertView.findViewById(R.id.left_menu_item_title);
        Object name = map.get("item_name");
        if(name!=null)
        titleView.setText(name.toString());

        iconView = (ImageView) convertView.findViewById(R.id.left_menu_item_icon);

        int resource = iconForType(type);
        if(resource!=0){
            iconView.setImageResource(resource);
            iconView.setVisibility(View.VISIBLE);

        }else {
            iconView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
