/*
 * Adapter for the ordered points of one route, each row showing its number, name, icon, up/down
 * arrows and the distance to the next point. stack mirrors the row ids, and its index is the
 * my_order to save; the listeners in this package edit stack, saveOrder writes it back, and reload
 * fetches fresh rows from the context, which must be RouteMapActivity. highlightOrder makes the
 * next redraw flash one moved row.
 */
package com.beldario.appid1585.map_module.route;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteDayAdapter extends BaseAdapter {

	Context context;
	SparseArray<HashMap<String, String>> routes;
    ImageView iconView, downButton, upButton;
	TextView nameView, fromView, toView, orderView, distanceView;
	LinearLayout dayLayout;
    /**
     * Route point ids in display order; index i becomes the my_order saved for that id.
     */
    String stack[];
    /**
     * Order value of the row to flash lavender on the next getView, or -1 for none; it is cleared
     * once used.
     */
    int highlightOrder = -1;
	final String TAG = "RouteItemsAdapter";

    RouteDayAdapter(Context context, SparseArray<HashMap<String, String>> list) {
		this.context = context;
		this.routes = list;
		loadStack();
	}
	
	final void deleteItem(String id) {
		RoutePointsTable routePointsTable = new RoutePointsTable(context);
		routePointsTable.delete("id=?", new String[]{ id });
		routePointsTable.closeDatabase();
	}

	/**
	 * Writes each stack index as my_order for its id, e.g. stack {"7","3"} gives id 7 order 0 and
	 * id 3 order 1, then reloads the rows so the list redraws.
	 */
	final void saveOrder() {
		RoutePointsTable routePointsTable = new RoutePointsTable(context);
		for (int i = 0; i < stack.length; i++) {
			ContentValues values = new ContentValues();
			values.put("my_order", i);
            Log.d(TAG, "new stack= " + stack[i]);
			routePointsTable.update(values, "id=?", new String[]{stack[i]});
		}
		routePointsTable.closeDatabase();

        reload();
	}

	/**
	 * Rebuilds stack from the current rows by key 0 to size-1, discarding any unsaved changes to
	 * it.
	 */
	final void loadStack() {
		stack = new String[routes.size()];
		for (int i = 0; i < routes.size(); i++) {
			HashMap<String, String> source = routes.get(i);
            Log.d(TAG, "stack= " + source.get("id"));
            Log.d(TAG, "my_order= " + source.get("my_order"));
			stack[i] = source.get("id");
		}
	}

    public void reload() {
        RouteMapActivity activity = (RouteMapActivity)context;
        routes = activity.getMapItems();
        notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return routes.size();
	}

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
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled rows keep their old content, so every field is set again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.route_day_item, parent, false);
		}

		HashMap<String, String> map = routes.get(position);
		if (map != null) {
			// Listeners get the stored my_order value rather than the list position; this throws
			// if my_order is missing or not numeric.
			final int order = Integer.parseInt(map.get("my_order"));

			// from-to block
			dayLayout = (LinearLayout) convertView.findViewById(R.id.route_day_from_to);
            iconView = (ImageView) convertView.findViewById(R.id.route_day_icon);
            String iconUrl = map.get("icon_url");
            // Without an icon URL the image is hidden; otherwise Picasso shows a placeholder until
            // the download arrives.
            if (iconUrl == null || iconUrl.equals("")) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(iconView);
            }

			// up/down vertical buttons
            final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.route_day_order_main);
            // Flash only the row that matches the just-moved order, for one second, then reset so
            // later redraws show the plain background.
            if (highlightOrder != -1 && highlightOrder == order) {
                layout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));
                new Handler().postDelayed(new ClearHighlightRunnable(this, layout), 1000);
                highlightOrder = -1;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
                } else {
                    layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
                }
            }

            upButton = (ImageView) convertView.findViewById(R.id.route_day_order_up);
			// The first row cannot move up and the last cannot move down, so their arrows are
			// hidden but keep their space.
			if (position == 0) {
                upButton.setVisibility(View.INVISIBLE);
			} else {
                upButton.setVisibility(View.VISIBLE);
			}
			upButton.setOnClickListener(new UpClickListener(this, layout, order));

            downButton = (ImageView) convertView.findViewById(R.id.route_day_order_down);
			if ((position + 1) == routes.size()) {
                downButton.setVisibility(View.INVISIBLE);
			} else {
                downButton.setVisibility(View.VISIBLE);
			}
			downButton.setOnClickListener(new DownClickListener(this, layout, order));

			// layout
			layout.setOnClickListener(new ItemClickListener(this, map));
            layout.setOnLongClickListener(new LongClickListener(this, order));

			// rest of page
			orderView = (TextView) convertView.findViewById(R.id.route_day_order);
			// Displayed numbers are 1-based: order 0 shows 1, and its leg label runs from 1 to 2.
			orderView.setText(( order + 1 ) + "");
			nameView = (TextView) convertView.findViewById(R.id.route_day_name);
			nameView.setText(map.get("name"));
			fromView = (TextView) convertView.findViewById(R.id.route_day_from);
			fromView.setText(( order + 1 ) + "");
			toView = (TextView) convertView.findViewById(R.id.route_day_to);
			toView.setText(( order + 2 ) + "");

            // distance
            distanceView = (TextView) convertView.findViewById(R.id.route_day_distance);
            double distance = 0;
            try {
                distance = Double.parseDouble(map.get("distance"));
            } catch (Exception e) { }
            // Formats with at most two decimals and no trailing zeros, e.g. 5.0 becomes 5 and 1.5
            // stays 1.5.
            String distanceText = new DecimalFormat("#.##").format(distance);
			// The leg to the next point is shown only when a later point exists; the final point
			// hides it.
			if (order + 1 < routes.size()) {
				dayLayout.setVisibility(View.VISIBLE);
				distanceView.setText(distanceText + " m.");
			} else {
				dayLayout.setVisibility(View.GONE);
				distanceView.setText("");
			}
		}

		return convertView;
	}
}
