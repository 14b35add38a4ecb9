/*
 * List adapter that shows each entry of a SparseArray of string maps as a row holding its title.
 * Each row gets a background that is lavender when pressed or focused and white otherwise. A click
 * on a row sends an analytics event and opens an IntentChooser with the entry's button_id and
 * title. Rows are looked up with items.get(position), so the keys must run from 0 to getCount()-1.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.IntentChooser;

import java.util.HashMap;

public class MarkersAdapter extends BaseAdapter {

	Context context;
	SparseArray<HashMap<String, String>> items;
	/**
	 * These drawables and the title view are replaced on every getView call, so they only ever
	 * hold the last bound row's objects.
	 */
	StateListDrawable backgroundSelector;
    ShapeDrawable normalDrawable;
    ShapeDrawable focusedDrawable;
    ShapeDrawable pressedDrawable;
    TextView titleView;

	final String tag = "MarkersAdapter";

	public MarkersAdapter(Context context, SparseArray<HashMap<String, String>> items) {
		this.context = context;
		this.items = items;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * getItem and getItemId return null and 0 for every position; getView reads the entries
	 * straight from items instead.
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
		Log.d(tag, "getView");
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled row is reused as it is; only a missing row is inflated, and it is inflated
		// without a parent.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.search_poi_categories_item, null);
		
		}
		
        // A new selector is built on each call. States are matched in the order they were added,
        // so the empty state set added last is the fallback for rows that are neither pressed nor
        // focused.
        backgroundSelector = new StateListDrawable();
        pressedDrawable = new ShapeDrawable(new RectShape());
        pressedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
        backgroundSelector.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        
        focusedDrawable = new ShapeDrawable(new RectShape());
        focusedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
        backgroundSelector.addState(new int[] {android.R.attr.state_focused}, focusedDrawable);

        normalDrawable = new ShapeDrawable(new RectShape());
        normalDrawable.getPaint().setColor(Color.WHITE);
        backgroundSelector.addState(new int[] {}, normalDrawable);

		convertView.setBackgroundDrawable(backgroundSelector);
		
		titleView = (TextView) convertView.findViewById(R.id.search_poi_categories_item_title);
		
		final HashMap<String, String> item = items.get(position);
		
		final Object title = item.get("title");
		
		// With no title the text view keeps whatever text it already had.
		if (title != null) {
			titleView.setText(title.toString());
		}

		
		// The listener captures this position's item, so a click refers to the entry the row was
		// last bound to.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				com.google.analytics.tracking.android.EasyTracker.getInstance(context)
				.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search_category", "button_press", item.get("title"), null).build());
				new IntentChooser(context, "map", item.get("button_id"),
						item.get("title"));
			}
		});
		
		return convertView;

	}

}
