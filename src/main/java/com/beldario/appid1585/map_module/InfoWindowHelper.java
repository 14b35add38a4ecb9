/*
 * Builds a single bottom info window for map points, fills it and holds the state its click
 * listeners share. The constructor inflates one of three layouts, chosen by host activity type,
 * and adds it hidden to the container. showFavoriteInfo, showListInfo and showRouteDay each store
 * the point in pointData, make the window visible and bind views and listeners for their layout.
 * Listeners read back pointData, activity, tracker, orderedIds and the stored coordinates. Route
 * reordering runs through orderedIds: showRouteDay rebuilds it, move listeners swap entries, and
 * saveOrder writes positions to the database and refreshes the map.
 */
package com.beldario.appid1585.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.RouteTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1585.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1585.map_module.route.RouteMapActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

public class InfoWindowHelper {
    final String logTag = "InfoWindowHelper";
    public View infoWindowView;
    LocationHelper locationHelper;
    /**
     * Last known user position, kept across calls. startRouting overwrites both only when a
     * location is available and treats 0.0 in either one as no position; MapReadyThread reads them
     * as the route start.
     */
    double myLatitude = 0.0;
    double myLongitude = 0.0;
    SuperMapActivity activity;
    /**
     * Point currently shown, as column-name to string-value pairs. Each show method replaces it
     * and the listeners read it later, so a listener acts on whichever point was shown last.
     */
    HashMap<String, String> pointData;
    /**
     * Route points keyed by position 0 to size-1; rebuildOrder reads them with get(i), so a gap in
     * the keys yields a null map and fails there.
     */
    private SparseArray<HashMap<String, String>> routePoints;
    /**
     * Point ids in route order, with index i holding the stop whose order is i; move listeners
     * swap entries and saveOrder persists the positions.
     */
    String orderedIds[];
    com.google.analytics.tracking.android.EasyTracker tracker;

    public InfoWindowHelper(final SuperMapActivity activity, RelativeLayout frameContainer, LocationHelper locationHelper) {
        this.activity = activity;
        this.locationHelper = locationHelper;
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // RouteMapActivity is tested first, so a host matching it and a later branch gets the
        // route-day layout. The layout chosen here fixes which view ids the show methods can find:
        // showRouteDay needs the route-day layout and showFavoriteInfo the favourite one.
        if (this.activity instanceof RouteMapActivity) {
            infoWindowView = inflater.inflate(R.layout.route_day_item_infowindow, null);
        } else if (this.activity instanceof FavoriteRouteMapActivity ||
                this.activity instanceof AttractionsRouteMapActivity) {
            infoWindowView = inflater.inflate(R.layout.favorite_route_infowindow, null);
        } else {
            infoWindowView = inflater.inflate(R.layout.infowindow, null);
        }

        // One shared EasyTracker, used here and by the item and routing listeners for their
        // analytics events.
        tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(this.activity);
        // Full width, wrapped height, pinned to the container's bottom edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (this.activity instanceof EasyMapActivity) {
            // The bottom margin is added only for EasyMapActivity hosts that show ads and have a
            // stored banner number; otherwise the window sits flush on the bottom edge.
            String admobNumberBanner = this.activity.myPreferencesManager.loadStringPreferences("admob_number_banner");
            if (this.activity.shouldShowAds() && !admobNumberBanner.equals("")) {
                // keep the info window above the banner
                int height = (int)(new Helper(this.activity).dipToPixel(50));
                lp.setMargins(0, 0, 0, height);
            }
        }

        // Added once here; the show methods only change visibility and contents, so the same view
        // and its children are reused for every point.
        frameContainer.addView(infoWindowView, lp);
        // Stays hidden until a show method calls show.
        infoWindowView.setVisibility(View.GONE);
    }


    /**
     * Writes each array index as my_order for the id at that index, e.g. orderedIds {"7","3","9"}
     * stores 7 as 0, 3 as 1 and 9 as 2, then reloads the map so markers follow the new order.
     * orderedIds must already have been built by rebuildOrder.
     */
    void saveOrder(View markerView, GoogleMap gMap) {
        //actualizare numero stack in baza de date
        RoutePointsTable routePointsTable = new RoutePointsTable(activity);
        for (int i = 0; i < orderedIds.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("my_order", i);
            Log.d(logTag, "new stack= " + orderedIds[i]);

            routePointsTable.update(cv, "id=?", new String[]{orderedIds[i]});
        }
        // The table is closed before refreshMap reloads the map items.
        routePointsTable.closeDatabase();
        refreshMap(markerView, gMap);
    }

    public void hide() {
        Log.d("InfoWindowHelper", "Info window status = " + infoWindowView);
        if (infoWindowView != null) {
            infoWindowView.setVisibility(View.GONE);
        }
    }



    /**
     * Fills the favourite-route layout. The add button shows, on a light gray background, the name
     * of the route that already holds this point. It shows the default add label when the point is
     * in no route or its route row is not found.
     */
    public void showFavoriteInfo(final HashMap<String, String> pointData) {
        this.pointData = pointData;
        show();
        int titleColor = new ColorsManager(activity).getTitleColor();
        // Logs a map / info window / loads analytics event each time the window is filled.
        tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "info window", "loads", null).build());
        ImageView infoWindowIcon = (ImageView) infoWindowView.findViewById(R.id.favorite_route_infowindow_icon);
        TextView infoWindowTitle = (TextView) infoWindowView.findViewById(R.id.favorite_route_infowindow_title);
        TextView infoWindowAddress = (TextView) infoWindowView.findViewById(R.id.favorite_route_infowindow_address);
        TextView infoWindowRouteInfo = (TextView) infoWindowView.findViewById(R.id.favorite_route_infowindow_routeinfo);
        Button addPointBtn = (Button) infoWindowView.findViewById(R.id.favorite_route_infowindow_add);
        // The title colour is the default; it is replaced with light gray below only when the
        // point's route is found.
        addPointBtn.setBackgroundColor(titleColor);

        RoutePointsTable pointsTable = new RoutePointsTable(activity);
        // Looks up saved route points by server_id; only the first match's map_id is then used to
        // find the route.
        SparseArray<HashMap<String, String>> point = pointsTable.select(new String[]{
                "map_id"}, "server_id=?", new String[]{pointData.get("server_id")});
        pointsTable.closeDatabase();

        RouteTable routesTable = new RouteTable(activity);
        SparseArray<HashMap<String, String>> routesList;

        if (point.size() > 0) {
            // When the table version is above 1, the query also filters on this app's id; at
            // version 1 it matches on the route id alone.
            if (routesTable.getVersion() > 1) {
                routesList = routesTable.select(new String[]{
                        "name"}, "id=? AND app_id=?", new String[]{point.get(0).get("map_id"),
                        new Settings().getAppId(activity)});
            } else {
                routesList = routesTable.select(new String[]{
                        "name"}, "id=?", new String[]{point.get(0).get("map_id")});
            }

            Log.d(logTag, "routesList= " + routesList);
            routesTable.closeDatabase();

            if (routesList.size() > 0) {
                infoWindowRouteInfo.setText(routesList.get(0).get("name"));
                addPointBtn.setBackgroundColor(Color.LTGRAY);
                addPointBtn.setText(routesList.get(0).get("name"));
            } else {
                infoWindowRouteInfo.setText("");
                addPointBtn.setText(activity.getString(R.string.default_add));
            }
        } else {
            infoWindowRouteInfo.setText("");
            addPointBtn.setText(activity.getString(R.string.default_add));
        }

        // The listener is attached whatever the label shows, so pressing a button that shows a
        // route name leads AddPointClickListener to its already-added dialog.
        addPointBtn.setOnClickListener(new AddPointClickListener(this));

        Button cancelBtn = (Button) infoWindowView.findViewById(R.id.favorite_route_infowindow_cancel);
        cancelBtn.setBackgroundColor(titleColor);
        cancelBtn.setOnClickListener(new CancelClickListener(this));
        String iconUrl = this.pointData.get("icon_url");

        // An absent or empty icon_url falls back to the bundled no-image icon; Picasso loads
        // either one into the same ImageView.
        if (iconUrl == null || iconUrl.equals("")) {
            Picasso.with(this.activity).load(R.drawable.ic_noimage_small).into(infoWindowIcon);
        } else {
            Picasso.with(this.activity).load(this.pointData.get("icon_url")).into(infoWindowIcon);
        }

        Object title = this.pointData.get("name");
        if (title != null) {
            infoWindowTitle.setText(title.toString());
        }

        // Shows raw coordinates, e.g. 45.5, 9.2; a missing key appears as the text null through
        // string concatenation.
        String address = this.pointData.get("latitude") + ", " + this.pointData.get("longitude");
        infoWindowAddress.setText(address);
    }

    /**
     * Fills the general point layout with the point's icon, title, coordinates, favourite state
     * and map name, and wires the item, favourite and routing actions.
     */
    public void showListInfo(HashMap<String, String> pointData, RelativeLayout frameContainer, View markerView, GoogleMap gMap) {
        this.pointData = pointData;

        show();

        String pointId = this.pointData.get("server_id");
        // Sends an open infowindow event with the app id as action and the server_id as label,
        // through a tracker fetched by id rather than the shared EasyTracker.
        com.google.analytics.tracking.android.GoogleAnalytics.getInstance(activity).getTracker("UA-00000000-0")
                .send(com.google.analytics.tracking.android.MapBuilder.createEvent("open infowindow", new Settings().getAppId(activity), pointId, null).build());

        MyPreferencesManager preferenceHelper = new MyPreferencesManager(activity);
        ImageView infoWindowIcon = (ImageView) infoWindowView.findViewById(R.id.map_list_icon);
        LinearLayout optionsLayout = (LinearLayout) infoWindowView.findViewById(R.id.infowindow_control);
        TextView infoWindowTitle = (TextView) infoWindowView.findViewById(R.id.map_list_title);
        TextView infoWindowAddress = (TextView) infoWindowView.findViewById(R.id.map_list_address);
        LinearLayout infoWindowFavorite = (LinearLayout) infoWindowView.findViewById(R.id.map_list_favorite);
        ImageView infoWindowFavoriteIcon = (ImageView) infoWindowView.findViewById(R.id.map_list_favorite_icon);
        LinearLayout infoWindowRouting = (LinearLayout) infoWindowView.findViewById(R.id.map_list_routing);
        RelativeLayout mapListItemLayout = (RelativeLayout) infoWindowView.findViewById(R.id.map_list_item_layout);
        // A tap on the item either returns the point to a FavoriteRouteMapActivity caller or opens
        // its contact page.
        mapListItemLayout.setOnClickListener(new ItemClickListener(this));
        LinearLayout separator = (LinearLayout) infoWindowView.findViewById(R.id.infowindow_separator);

        // FavoriteRouteMapActivity hides the option controls and their separator. Every other host
        // shows them, which also undoes an earlier hide on the reused view.
        if (activity instanceof FavoriteRouteMapActivity) {
            optionsLayout.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        } else {
            optionsLayout.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }

        FavoriteHelper favoriteHelper = new FavoriteHelper(activity);
        favoriteHelper.updateFavoriteIcon(pointId, infoWindowFavoriteIcon, null, null);
        favoriteHelper.setupContactFavorite(infoWindowFavorite, this.pointData, markerView, gMap);
        MapHelper mapHelper = new MapHelper();
        String mapName = mapHelper.getMapName(activity, pointId);
        TextView mapType = (TextView) infoWindowView.findViewById(R.id.map_list_type);

        // findViewById returns null when the inflated layout lacks this view, so the map name is
        // set only where the layout has it.
        if (mapType != null) {
            mapType.setText(mapName);
        }

        // The listener gets the preferences manager, from which it reads the offline map name;
        // startRouting then writes the map setting type through it.
        infoWindowRouting.setOnClickListener(new RoutingClickListener(this, preferenceHelper));

        String iconUrl = this.pointData.get("icon_url");

        if (iconUrl == null || iconUrl.equals("")) {
            Picasso.with(this.activity).load(R.drawable.ic_noimage_small).into(infoWindowIcon);
        } else {
            Picasso.with(this.activity).load(this.pointData.get("icon_url")).into(infoWindowIcon);
        }

        Object title = this.pointData.get("name");

        if (title != null) {
            infoWindowTitle.setText(title.toString());
        }

        String address = this.pointData.get("latitude") + ", " + this.pointData.get("longitude");
        infoWindowAddress.setText(address);
    }

    /**
     * Fills the route-day layout for one stop. The stop's my_order must match both its key in
     * myRoutePoints and its index in orderedIds. rebuildOrder refreshes that array first, so the
     * move and delete listeners created below index the current order.
     */
    public void showRouteDay(HashMap<String, String> pointData, RelativeLayout frameContainer, final View markerView, final GoogleMap gMap, SparseArray<HashMap<String, String>> myRoutePoints) {
        this.pointData = pointData;
        this.routePoints = myRoutePoints;
        rebuildOrder();
        show();
        // Throws NumberFormatException when my_order is missing or not an integer.
        int stack = Integer.parseInt(this.pointData.get("my_order"));
        LinearLayout infoWindowFromTo = (LinearLayout) infoWindowView.findViewById(R.id.route_day_from_to);
        ImageView infoWindowIcon = (ImageView) infoWindowView.findViewById(R.id.route_day_icon);
        String iconUrl = this.pointData.get("icon_url");

        // Without an icon, the image is removed from the layout with GONE rather than showing the
        // placeholder.
        if (iconUrl != null && !iconUrl.equals("")) {
            Picasso.with(this.activity).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(infoWindowIcon);
            infoWindowIcon.setVisibility(View.VISIBLE);
        } else {
            infoWindowIcon.setVisibility(View.GONE);
        }

        LinearLayout infoWindowOrderMain = (LinearLayout) infoWindowView.findViewById(R.id.route_day_order_main);
        ImageView infoWindowOrderUp = (ImageView) infoWindowView.findViewById(R.id.route_day_order_up);

        // INVISIBLE keeps the arrow's space so the row does not shift; the first stop cannot move
        // up.
        if (stack == 0) {
            infoWindowOrderUp.setVisibility(View.INVISIBLE);
        } else {
            infoWindowOrderUp.setVisibility(View.VISIBLE);
        }

        infoWindowOrderUp.setOnClickListener(new MoveUpClickListener(this, stack, markerView, gMap));
        ImageView infoWindowOrderDown = (ImageView) infoWindowView.findViewById(R.id.route_day_order_down);

        // With three stops, stack 2 is the last one: 2 + 1 == 3 hides the down arrow.
        if (stack + 1 == this.routePoints.size()) {
            infoWindowOrderDown.setVisibility(View.INVISIBLE);
        } else {
            infoWindowOrderDown.setVisibility(View.VISIBLE);
        }

        infoWindowOrderDown.setOnClickListener(new MoveDownClickListener(this, stack, markerView, gMap));
        // A tap on the main row opens the contact page, and a long press asks to delete the stop.
        infoWindowOrderMain.setOnClickListener(new ContactClickListener(this));
        // The order labels set next are 1-based: stack 0 shows order 1 and the leg from 1 to 2.
        infoWindowOrderMain.setOnLongClickListener(new DeleteLongClickListener(this, stack, markerView, gMap));
        ((TextView) infoWindowView.findViewById(R.id.route_day_order)).setText("" + (stack + 1));
        ((TextView) infoWindowView.findViewById(R.id.route_day_name)).setText(this.pointData.get("name"));
        ((TextView) infoWindowView.findViewById(R.id.route_day_from)).setText("" + (stack + 1));
        ((TextView) infoWindowView.findViewById(R.id.route_day_to)).setText("" + (stack + 2));
        TextView distanceTextView = (TextView) infoWindowView.findViewById(R.id.route_day_distance);

        // distance stays 0 when the key is missing or unparseable, because the catch ignores the
        // error; a middle stop then shows 0 m.
        double distance = 0;

        try {
            distance = Double.parseDouble(this.pointData.get("distance"));
        } catch (Exception e) {
        }

        // Gives at most two decimals and no trailing zeros, in the default locale's format, e.g.
        // 1234.567 gives 1234.57 and 12.0 gives 12.
        String distanceString = new DecimalFormat("#.##").format(distance);

        // Only stops that have a next stop show the leg and its distance; the last stop hides the
        // from-to row and clears the distance text.
        if ((stack + 1) < this.routePoints.size()) {
            infoWindowFromTo.setVisibility(View.VISIBLE);
            distanceTextView.setText(distanceString + " m.");
        } else {
            infoWindowFromTo.setVisibility(View.GONE);
            distanceTextView.setText("");
        }
    }

    /**
     * Starts routing from the user's position to the shown point. With no current fix, the last
     * stored coordinates are reused, and a toast reports no position if they are still 0.0.
     * Otherwise the host switches to the offline map when needed, the offline graph for the given
     * type is loaded, and MapReadyThread waits for it before requesting the route.
     */
    void startRouting(MyPreferencesManager pref, String type) {
        Log.d(logTag, "myLocationManager= " + locationHelper);
        Log.d(logTag, "myLocationManager.getLocation()= " + (locationHelper != null ? locationHelper.getLocation() : null));

        if (locationHelper != null && locationHelper.getLocation() != null) {
            Log.d(logTag, "Получим текущие координаты");
        myLatitude = locationHelper.getLocation().getLatitude();
        myLongitude = locationHelper.getLocation().getLongitude();
        }
        if (myLatitude != 0.0 && myLongitude != 0.0) {
            // Coming from the online map, the markers are cleared, the trigger becomes
            // offline_map, and 2 is saved under map_setting_type_user before the fragment is
            // swapped. A map setting type of 1 gets the same saved value and the same swap,
            // without the clearing.
            if (activity.mapTrigger.equals("online_map")) {
                activity.onlineMapFragment.clearMarkers();
                activity.mapTrigger = "offline_map";
                pref.saveIntPreferences("map_setting_type_user", 2);
                activity.showFragmentForTrigger();
            } else if (activity.getMapSettingType() == 1) {
                pref.saveIntPreferences("map_setting_type_user", 2);
                activity.showFragmentForTrigger();
            }
            // Without an offline fragment, nothing is routed and no message is shown.
            if (activity.offlineMapFragment != null) {
                activity.offlineMapFragment.loadGraph(type);
                // The wait of up to six seconds for the graph runs on its own thread, so the UI
                // thread is not blocked.
                final Thread thread = new MapReadyThread(this);
                thread.start();
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes just the matching route point row and closes the table; no map refresh happens here.
     */
    void deleteFromRoute(String id) {
        RoutePointsTable routePointsTable = new RoutePointsTable(activity);
        routePointsTable.delete("id=?", new String[]{id});
        routePointsTable.closeDatabase();
    }

    /**
     * Reloads the host's items, then refreshes the markers on each map that was passed in. The
     * offline fragment is refreshed when markerView is a mapsforge MapView, and the online
     * fragment when a GoogleMap is given; both can happen in one call.
     */
    private void refreshMap(View markerView, GoogleMap gMap) {
        activity.getMapItems();
        if (markerView != null && markerView instanceof MapView && activity.offlineMapFragment != null) {
            activity.offlineMapFragment.refreshMarkers();
        }
        if (gMap != null && activity.onlineMapFragment != null) {
            activity.onlineMapFragment.refreshMarkers();
        }
    }

    /**
     * Rebuilds orderedIds from scratch, so earlier swaps that were not saved are dropped. Position
     * i in the array receives the id of the point stored under key i.
     */
    final void rebuildOrder() {
        orderedIds = new String[routePoints.size()];
        for (int i = 0; i < routePoints.size(); i++) {
            HashMap<String, String> hm = routePoints.get(i);
            Log.d(logTag, "stack= " + hm.get("id"));
            Log.d(logTag, "my_order= " + hm.get("my_order"));
            orderedIds[i] = hm.get("id");
        }
    }

    /**
     * Changes visibility only; the calling show method fills in the contents afterwards.
     */
    public void show() {
        if (infoWindowView != null) {
            infoWindowView.setVisibility(View.VISIBLE);
        }
    }

}
