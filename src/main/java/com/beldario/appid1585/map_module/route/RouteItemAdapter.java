/*
 * Adapter for the list of routes: each row shows the route name, how many route points carry that
 * route's id as map_id, their summed distance in km, and driving and walking times estimated from
 * that total. Each getView for a present row opens RoutePointsTable, queries it and closes it, so
 * every such redraw hits the database.
 */
package com.beldario.appid1585.map_module.route;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteItemAdapter extends BaseAdapter {

	Context context;
	SparseArray<HashMap<String, String>> routes;
	TextView nameView, pointsCounterView, distanceView, carTimeView, footTimeView;

    public RouteItemAdapter(Context context, SparseArray<HashMap<String, String>> list) {
		this.context = context;
        this.routes = list;
	}

    /**
     * Parses the formatted distance back to km; a comma becomes a dot because DecimalFormat
     * follows the device locale. Unparseable text stays 0 and shows -:--.
     */
    private void showTimes(String distance) {
        double km = 0;
        try {
            km = Double.parseDouble(distance.replace(",", "."));
        } catch (Exception e) { }

        String minutesCar, minutesFoot;
        if (km != 0.0) {
            // car at 40 km/h, on foot at 5 km/h
            double minutes = (km / 40.0) * 60.0;
            // Formats whole minutes as h:mm, e.g. 6 km is 9 minutes by car, 0:09, and 72 minutes
            // on foot, 1:12; fractions of a minute are truncated.
            minutesCar = String.format("%d:%02d", (int) minutes / 60, (int) minutes % 60);

            minutes = (km / 5.0) * 60.0;
            minutesFoot = String.format("%d:%02d", (int) minutes / 60, (int) minutes % 60);
        } else {
            minutesCar = "-:--";
            minutesFoot = "-:--";
        }
        // Null only before getView has found the views.
        if (carTimeView != null) carTimeView.setText(minutesCar);
        if (footTimeView != null) footTimeView.setText(minutesFoot);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.route_item, parent, false);
		}

		HashMap<String, String> map = routes.get(position);
		if (map != null) {
			nameView = (TextView) convertView.findViewById(R.id.route_item_name);
			nameView.setText(map.get("name"));

            carTimeView = (TextView) convertView.findViewById(R.id.route_item_car_time);
			footTimeView = (TextView) convertView.findViewById(R.id.route_item_foot_time);

			// points counter and distance
			RoutePointsTable routePointsTable = new RoutePointsTable(context);
			// When the table is absent, the counter and distance views are left untouched; the
			// handle is still closed.
			if (routePointsTable.isTableExists()) {
				SparseArray<HashMap<String, String>> list = routePointsTable.select(new String[]{"id", "distance"}, "map_id=?", new String[]{map.get("id")});
                routePointsTable.closeDatabase();

				pointsCounterView = (TextView) convertView.findViewById(R.id.route_item_points_counter);
                // A null result shows a count of 0 and leaves the distance and times unchanged.
                if (list != null) {
                    pointsCounterView = (TextView) convertView.findViewById(R.id.route_item_points_counter);
                    pointsCounterView.setText(list.size() + "");
                    Double distance = (double) 0;
                    // Sums only up to the first missing or unparseable distance, e.g. 1500, 2500
                    // and then a bad value give 4000.
                    for (int i = 0; i < list.size(); i++) {
                        HashMap<String, String> source = list.get(i);
                        try {
                            distance += Double.parseDouble(source.get("distance"));
                        } catch (Exception e) {
                            break;
                        }
                    }
                    distanceView = (TextView) convertView.findViewById(R.id.route_item_distance);
                    // Divides by 1000 for km, e.g. 4000 becomes 4, which showTimes then turns into
                    // 0:06 by car and 0:48 on foot.
                    String distanceText = new DecimalFormat("#.##").format(distance / 1000);
                    showTimes(distanceText);
                    distanceView.setText(distanceText + " km");
                } else {
                    pointsCounterView.setText("0");
                }
            } else routePointsTable.closeDatabase();
		}

		return convertView;
	}
}
