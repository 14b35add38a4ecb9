/*
 * Lists candidate points, each a DistanceResult holding a distance and a map of string fields, as
 * rows that can be added to a route. The constructor looks up the map name once, using the first
 * item's map_id, and reuses it for every row. For each row, getView queries RoutePointsTable and
 * RouteTable to show whether the point already belongs to a route. Tapping a row calls
 * onItemSelected. If the point is new, it returns the point's coordinates and server_id to the
 * host Activity as its result and finishes it; otherwise it shows a dialog. The context must be an
 * Activity, because it is cast before setResult.
 */
package com.beldario.appid1585.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.MapList;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.RouteTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.map_module.DistanceResult;
import com.beldario.appid1585.map_module.FavoriteHelper;
import com.beldario.appid1585.map_module.SuperMapActivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;

public class FavoriteRouteAdapter extends BaseAdapter {

    /**
     * Rows to show. getCount reads its length, so it must be set before the list asks for rows;
     * setMarkers replaces it.
     */
    DistanceResult[] markers;
    Context context;
    /**
     * Theme title colour, used for the add button background and the distance text.
     */
    int titleColor;
    /**
     * Name of the first marker's map, shown in every row's type label; stays empty if the lookup
     * finds nothing.
     */
    String mapName = "";
    /**
     * Matches routes to this app in RouteTable when the schema version is above 1, so routes of
     * other apps are not picked up.
     */
    String appId = "";
    Tracker tracker;
    FavoriteHelper favoriteHelper;
    final String tag = "MarkersAdapter";

    public FavoriteRouteAdapter(Context context, DistanceResult[] array, Tracker tracker) {
        this.context = context;
        this.markers = array;
        this.tracker = tracker;
        titleColor = new ColorsManager(this.context).getTitleColor();
        appId = new Settings().getAppId(this.context);

        Settings settings = new Settings();
        MapList mapList = new MapList(context, settings.getDbFileName(context));

        String mapId = "";
        // Only the first marker's map_id is read, so every row shows the same map name. With a
        // null or empty array, mapId stays empty and the lookup is skipped.
        if (markers != null && markers.length > 0) {
            mapId = markers[0].data.get("map_id");
        }
        if (mapList.isTableExists()) {
            if (mapId != null && !mapId.equals("")) {
                SparseArray<HashMap<String, String>> data = mapList.select(new String[]{"map_name"}, "map_id=?",
                        new String[]{mapId}, null, null, null, null);
                // Closed before the result is read; the rows are already held in the returned
                // SparseArray.
                mapList.closeDatabase();
                if (data != null && data.size() > 0) {
                    // Takes the name from the first matching row; a null name is treated like an
                    // empty one by the check in getView.
                    mapName = data.get(0).get("map_name");
                }
            }
        }
        favoriteHelper = new FavoriteHelper(context);
    }

    /**
     * Return the selected point to the calling screen, or show a message if it is already in a route
     * @param data Item with data
     */
    private void onItemSelected(HashMap<String, String> data) {
        // Lets a SuperMapActivity host save its route trigger first; other hosts skip this step.
        if (context instanceof SuperMapActivity) {
            ((SuperMapActivity)context).saveTriggerForRoute();
        }

        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        // Looks the point up by server_id with no app_id filter, so a match in any stored route
        // counts as already added.
        SparseArray<HashMap<String, String>> array = routePointsTable.select(new String[] {"id"},
                "server_id=?", new String[] {data.get("server_id")});

        if (array.size() == 0) {
            // The point is new: log the analytics event, then hand the point back to the caller.
            tracker.send(MapBuilder.createEvent("route activity", "add", "add from list", null).build());

            Intent intent = new Intent();
            // The stored strings are parsed with Float.valueOf, so the caller gets float extras; a
            // value that cannot be parsed throws NumberFormatException.
            intent.putExtra("latitude", Float.valueOf(data.get("latitude")));
            intent.putExtra("longitude", Float.valueOf(data.get("longitude")));
            intent.putExtra("search_server_id", data.get("server_id"));

            // The context is cast without a check; a context that is not an Activity throws
            // ClassCastException here.
            Activity activity = (Activity)context;
            activity.setResult(Activity.RESULT_OK, intent);
            // Finishing sends RESULT_OK and this intent to the screen that started this one for a
            // result.
            activity.finish();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.point_already_added_to_route));
            // OK only dismisses the dialog and leaves the list as it is.
            builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Do nothing
                }
            });
            builder.show();
        }
    }

    /**
     * This method needs to update markers marked as favorites
     * @param array Array with data about search results
     */
    public void setMarkers(DistanceResult[] array) {
        // Replaces the whole array but does not redo the map-name lookup, so new markers keep the
        // name found in the constructor.
        markers = array;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return markers.length;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter; each row's click listener captures that row's
        // data instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * @param position Position index of element in list
     * @param convertView Recycled view for the cell, may be null
     * @param parent Parent view group
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is filled on every call rather than stored on the view, so all six child
        // views are looked up on each bind.
        FavoriteRouteViewHolder holder = new FavoriteRouteViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflated only when no recycled view is passed in.
            convertView = inflater.inflate(R.layout.favorite_route_adapter, parent, false);
        }

        holder.title = (TextView)convertView.findViewById(R.id.favorite_route_adapter_title);
        holder.address = (TextView)convertView.findViewById(R.id.favorite_route_adapter_cite);
        holder.type = (TextView)convertView.findViewById(R.id.favorite_route_adapter_type);
        holder.icon = (ImageView) convertView.findViewById(R.id.favorite_route_adapter_icon);
        holder.addButton = (TextView) convertView.findViewById(R.id.favorite_route_adapter_add);
        holder.routeNumber = (TextView) convertView.findViewById(R.id.favorite_route_adapter_route_number);

        final HashMap<String, String> data = markers[position].data;

        // Reset to the theme colour on each bind, because a recycled row may have been turned grey
        // below.
        holder.addButton.setBackgroundColor(titleColor);

        Object titleObject = data.get("name");
        if (titleObject != null) {
            holder.title.setText(titleObject.toString());
        }

        // A zero distance leaves the address label untouched.
        if (markers[position].distance != 0) {
            if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
                // The distance is taken as kilometres. In US or GB locales it is divided by
                // 1.609344 km per mile, so 16.09 km is shown as 10.00 followed by the miles label.
                float milldistance = (float)(markers[position].distance / 1.609344);
                // %.2f rounds to two decimals using the default locale, which may use a comma as
                // the decimal separator.
                holder.address.setText(String.format("%.2f", milldistance) + " " + context.getString(R.string.default_mills));
            } else {
                holder.address.setText(String.format("%.2f", markers[position].distance) + " " + context.getString(R.string.default_kilometers));
            }
            holder.address.setTextColor(titleColor);
        }

        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        // Makes sure the table exists before it is queried.
        routePointsTable.createTableIfNotExists();
        SparseArray<HashMap<String, String>> array = routePointsTable.select(new String[] {"map_id"},
                "server_id=?", new String[] {data.get("server_id")});

        // A point already in a route of this app shows that route's name on both labels and a grey
        // button. Only the first matching row is used.
        if (array.size() > 0) {
            HashMap<String, String> map = array.get(0);

            RouteTable routeTable = new RouteTable(context);
            SparseArray<HashMap<String, String>> routeArray;
            // Above schema version 1, the route must also carry this app's app_id; version 1
            // matches on id alone.
            if (routePointsTable.getVersion() > 1) {
                routeArray = routeTable.select(new String[] {"name"}, "id=? AND app_id=?", new String[] {map.get("map_id"), appId});
            } else {
                routeArray = routeTable.select(new String[] {"name"}, "id=?", new String[] {map.get("map_id")});
            }
            routeTable.closeDatabase();

            if (routeArray.size() > 0) {
                // Both labels show the route name in upper case, using the default locale's rules.
                holder.routeNumber.setText(routeArray.get(0).get("name").toUpperCase());
                holder.addButton.setText(routeArray.get(0).get("name").toUpperCase());
                holder.addButton.setBackgroundColor(Color.GRAY);
            } else {
                // The point's route row was not found, for example because it has another app_id,
                // so the row looks like an unassigned point.
                holder.routeNumber.setText(context.getString(R.string.no_route).toUpperCase());
                holder.addButton.setText(context.getString(R.string.default_add));
            }
        } else {
            holder.routeNumber.setText(context.getString(R.string.no_route).toUpperCase());
            holder.addButton.setText(context.getString(R.string.default_add));
        }

        String iconUrl = data.get("icon_url");
        // A null or empty URL hides the icon with GONE, so the texts take its space; otherwise
        // Picasso loads the image asynchronously and shows the placeholder until it arrives.
        if(iconUrl!= null && !iconUrl.equals("")){
            holder.icon.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(iconUrl)
                    .placeholder(R.drawable.ic_noimage_small)
                    .into(holder.icon);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        if (mapName != null && !mapName.equals("")) {
            holder.type.setText(mapName);
        } else {
            // Set explicitly, so a recycled row does not keep another row's label.
            holder.type.setText("");
        }

        // Replaces any listener left on a recycled view; data is final, so the listener keeps this
        // row's map.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onItemSelected(data);
            }
        });

        return convertView;
    }
}
