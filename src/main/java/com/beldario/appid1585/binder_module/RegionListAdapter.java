/*
 * Shows saved regions as a list of names, looking up each id in preferences under
 * "region_bind_activity_name_" plus the id, the key selectRegion writes. Only ids are held, and
 * getItem returns null while getItemId returns 0, so positions map to regions only through
 * regionIds.
 */
package com.beldario.appid1585.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.util.ArrayList;

public class RegionListAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> regionIds;
	MyPreferencesManager preferences;

	/**
	 * Shared across calls and reassigned in every getView, so it refers only to the most recently
	 * bound row.
	 */
	TextView nameView;
	
	RegionListAdapter(Context context, ArrayList<String> regionIds) {
        this.context = context;
        this.regionIds = regionIds;
        
        // preferences
        preferences = new MyPreferencesManager(context);
    }

    // Get count
    @Override
    public int getCount() {
        return regionIds.size();
    }

    // Get item
	@Override
	public Object getItem(int position) {
		return null;
	}

	// Get item id
	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Get view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		  
        if(convertView == null) {
            // Inflated with the parent but not attached to it, so the row gets its layout params
            // from the ListView.
            convertView = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }
        
        nameView = (TextView) convertView.findViewById(R.id.standart_listview_item_text);
        // The name is read from preferences on every bind rather than cached.
        nameView.setText(preferences.loadStringPreferences("region_bind_activity_name_" + regionIds.get(position)));
         
        return convertView; 
	}
	
}
