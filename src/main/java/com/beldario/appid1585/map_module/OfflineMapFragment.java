/*
 * Shows an offline vector map read from a downloaded map file, draws the host activity's points as
 * tappable markers, and computes routes between them on a routing graph loaded from local storage.
 * Lifecycle calls drive it: onAttach takes the activity, onCreateView inflates the layout,
 * onActivityCreated builds the MapView and tile cache, onResume adds layers and redraws stored
 * routes, onPause saves the position and removes every layer, and onDestroyView frees bitmaps,
 * cache and view. Routing chains GraphLoadTask, RouteWaitThread and RouteCalcTask through shared
 * fields: graphHopper, graphLoading, routeResponses, routePolylines and totalDistance.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.util.PointList;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.DbManager;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.ProgressManager;
import com.beldario.appid1585.helper.TipRightCornerActivity;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.map_module.marker.MarkerIconHelper;
import com.beldario.appid1585.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1585.map_module.route.RouteMapActivity;
import com.beldario.appid1585.menu.DownloadButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileException;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.osmdroid.util.GeoPoint;

public class OfflineMapFragment extends Fragment
{
    MyPreferencesManager preferences;

    final String tag = "MapOsmForgeFragment";

    protected MyLocationOverlay myLocationOverlay;
    public DownloadButton downloadButton;
    ProgressBar progressBar;
    TextView progressValue;

    SuperMapActivity activity;
    LinearLayout downloadToolbar;
    RelativeLayout mapLayout;
    MapView mapView;

    Context context;

    private TileRendererLayer tileRendererLayer;
    private TileCache tileCache;
    Bitmap markerBitmap;
    /**
     * Icon of the selected marker. It holds one extra reference until the next selection, a tap
     * elsewhere or onDestroyView releases it.
     */
    Bitmap selectedBitmap;
    Bitmap currentPositionBitmap;
    String mapName;

    /**
     * Endpoints of the last requestRoute call, after any border substitution. centerOnRoute frames
     * the map around them.
     */
    double routeFromLat;
    double routeFromLon;
    double routeToLat;
    double routeToLon;

    protected static org.osmdroid.ResourceProxy sharedMap;
    GraphHopper graphHopper;

    View rootView;
    int settingType;

    String offlineMapUrl;
    ProgressManager progressManager;

    /**
     * Set by selectMarker. On a tap that misses, TapMarker reads them to give the selected marker
     * its normal icon back; clearSelection resets both.
     */
    HashMap<String, String> selectedMarkerData;
    Marker selectedMarker;
    Collection<Layer> markerLayers;
    /**
     * Number of layers on the map just before the markers were appended, which is the index of the
     * first marker layer.
     */
    int markerCount;
    MarkerIconHelper markerIconProvider;

    LinearLayout routingInfo;
    TextView routeSizeText;
    ImageView routingDeleteIcon;
    ProgressBar routingLoader;
    /**
     * One response per successfully routed segment, in arrival order. showRouteResults redraws
     * them after onResume rebuilds the layers, and clearRoutes empties the list.
     */
    public ArrayList<GHResponse> routeResponses = new ArrayList<GHResponse>();
    /**
     * True while GraphLoadTask is loading or retrying; isGraphReady reports false for that whole
     * time.
     */
    boolean graphLoading;

    Logger logger = Helper.getMyLog(SuperMapActivity.class.getName());
    /**
     * Size of the downloaded map in bytes, read from preferences and shown in megabytes.
     */
    float mapFileSize = 0;
    boolean stopped = false;

    /**
     * Sum in kilometres of the segments drawn since the last clearRoutes or onPause; routeSizeText
     * shows it.
     */
    double totalDistance = 0;
    /**
     * Polylines in drawing order; clearRoutes takes each of them off the map.
     */
    ArrayList<Polyline> routePolylines = new ArrayList<Polyline>();
    boolean pendingReroute = false;
    /**
     * Graph load attempts in the current series. GraphLoadTask stops retrying at three and sets it
     * back to zero once a series ends.
     */
    int loadAttempts = 0;

    /**
     * Reads the stored map centre longitude and returns 0 when the preference is empty.
     * requestRoute uses it as a fallback endpoint and setDefaultCenter as the map centre.
     */
    private double getCenterLongitude()
    {
        String centerLongitudeString = preferences.loadStringPreferences("longitude_center");
        Log.d(tag, "centerLongitudeString= " + centerLongitudeString);
        double longitude = 0;
        if(!centerLongitudeString.equals(""))
        {
            longitude = Double.valueOf(centerLongitudeString);
        }
        return longitude;
    }

    public OfflineMapFragment()
    {
    }

    /**
     * Takes the current marker layers off the map; the list itself is kept until addPointMarkers
     * replaces it. Does nothing before the first marker pass or once the view is gone.
     */
    void removeMarkerLayers()
    {
        if(markerLayers != null && mapView != null)
        {
            for(Layer layer : markerLayers)
            {
                mapView.getLayerManager().getLayers().remove(layer);
            }
        }
    }

    /**
     * Forgets the selected marker and closes the info window.
     */
    public void clearSelection()
    {
        selectedMarker = null;
        selectedMarkerData = null;
        // refreshActivity makes the activity reload its map data and lay out its buttons again.
        refreshActivity();
    }

    /**
     * Called from onCreateView on route screens only. It marks routing as shown and starts the tip
     * screen while the stored tip flag is still 0.
     */
    private void showRouteTip()
    {
        activity.routingShown = true;
        MyPreferencesManager preferences = new MyPreferencesManager(activity);
        int wasTipShown = preferences.loadIntPreferences("tip_routes_draw_offline");
        if(wasTipShown == 0)
        {
            Intent intent = new Intent(activity, TipRightCornerActivity.class);
            intent.putExtra("tip_key", TipRightCornerActivity.SHOW_LINES_BTW_POINTS);
            startActivity(intent);
        }
    }

    /**
     * Wraps the icon in a TapMarker that carries the point's data. The vertical offset of minus
     * half the bitmap height lifts the icon so its bottom edge sits on the coordinate; a 40 px
     * icon is drawn 20 px up. markerBitmap keeps only the last icon made.
     */
    private Marker createMarker(Context context, Drawable markerDrawable, LatLong latLong, HashMap<String, String> pointData)
    {
        markerBitmap = AndroidGraphicFactory.convertToBitmap(markerDrawable);
        Marker marker = new OfflineMapFragment.TapMarker(this, latLong, markerBitmap, 0, -markerBitmap.getHeight() / 2, context, pointData);
        return marker;
    }

    /**
     * Starts a RouteCalcTask for one segment. From Honeycomb on, execute() runs tasks one after
     * another, so the thread-pool executor is used to let several segments compute at the same
     * time.
     */
    private void calcRoute(
            double fromLat,
            double fromLon,
            double toLat,
            double toLon,
            boolean outsideBorder
    )
    {
        Log.d(tag, "calculating path ..." + fromLat + ", " + fromLon + "," + toLat + "," + toLon);
        activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "start calc route", null).build());

        AsyncTask<Void, Void, GHResponse> calcPathTask = new RouteCalcTask(this, fromLat, fromLon, toLat, toLon, outsideBorder);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            calcPathTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        }
        else
        {
            calcPathTask.execute();
        }
    }

    /**
     * Stores the new point's id as the activity's selected server id, then rebuilds the markers so
     * the new point is drawn.
     */
    private void setSelectedPointId(int serverId)
    {
        activity.serverId = String.valueOf(serverId);
        this.refreshMarkers();
    }

    /**
     * Hands the point data to the host activity, which opens its info display over the map layout
     * and view. The context must be the SuperMapActivity hosting this fragment.
     */
    private void showPointInfo(Context context, HashMap<String, String> hashMap)
    {
        ((SuperMapActivity) context).onMapItemSelected(hashMap,
                ((SuperMapActivity) context).offlineMapFragment.mapLayout,
                ((SuperMapActivity) context).offlineMapFragment.mapView, null);
    }

    /**
     * Called by TapMarker when its icon is hit, and by addPointMarkers when there is exactly one
     * point. It shows the info first, then from Honeycomb on swaps the marker's icon for the
     * selected one. Older versions keep the normal icon but still record the selection.
     */
    final void selectMarker(Context context, Marker marker, HashMap<String, String> pointData)
    {
        showPointInfo(context, pointData);
        Drawable selectedMarkerDrawable = context.getResources().getDrawable(R.drawable.ic_point_selected);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            if (selectedBitmap != null)
            {
                selectedBitmap.decrementRefCount();
            }
            selectedBitmap = AndroidGraphicFactory.convertToBitmap(selectedMarkerDrawable);
            // This reference keeps the bitmap alive while the marker uses it. The next selection
            // or onDestroyView releases it.
            selectedBitmap.incrementRefCount();
            marker.setBitmap(selectedBitmap);
        }
        MapView mapView = ((SuperMapActivity) context).offlineMapFragment.mapView;
        // Redraw so the swapped icon appears at once.
        mapView.getLayerManager().redrawLayers();
        selectedMarker = marker;
        selectedMarkerData = pointData;
    }

    /**
     * Builds the polyline for one response, keeps it in routePolylines for clearRoutes, and adds
     * it above all current map layers.
     */
    private void drawRoute(GHResponse resp)
    {
        Log.d(tag, "draw calc");
        Polyline polyline = createRoutePolyline(resp);
        routePolylines.add(routePolylines.size(), polyline);
        mapView.getLayerManager().getLayers().add(polyline);
    }

    /**
     * Called from RouteWaitThread after its wait. If the graph is still missing or loading, the
     * segment is dropped without a message; otherwise the coordinates are parsed from both points
     * and routed.
     */
    private void calcRouteBetween(HashMap<String, String> fromPointData, HashMap<String, String> toPointData)
    {
        if(isGraphReady())
        {
            MapHelper helper = new MapHelper();
            Log.d(tag, "calc start");
            double fromLat = helper.parseLatitude(fromPointData);
            double fromLon = helper.parseLongitude(fromPointData);
            double toLat = helper.parseLatitude(toPointData);
            double toLon = helper.parseLongitude(toPointData);
            requestRoute(fromLat, fromLon, toLat, toLon);
        }
    }

    /**
     * Long-press handler that saves a user point at the pressed spot. A random int is used as its
     * server id. The name is the coordinates with four decimals, so 48.85837, 2.29448 gives
     * "48.8584, 2.2945", and the other text fields are empty. The database is closed before the
     * new id is selected and the markers are rebuilt.
     */
    private void addUserPoint(LatLong latLong)
    {
        DbManager dbHelper = new UserTable(context);
        ContentValues cv = new ContentValues();
        Random rg = new Random();
        int id = rg.nextInt();
        cv.put("server_id", id);
        cv.put("name", String.format("%.4f", latLong.latitude) + ", " + String.format("%.4f", latLong.longitude));
        cv.put("country", "");
        cv.put("city", "");
        cv.put("address", "");
        cv.put("icon_url", "");
        cv.put("latitude", latLong.latitude);
        cv.put("longitude", latLong.longitude);
        cv.put("more_info_url", "");
        cv.put("favorite", 0);
        cv.put("user_point", 1);
        cv.put("description", "");
        dbHelper.insert(cv);
        dbHelper.closeDatabase();
        setSelectedPointId(id);
    }

    /**
     * Tests whether a point lies strictly inside the stored map rectangle. Each side that is
     * missing or cannot be parsed stays 0, so with no borders stored no point is inside. Example:
     * with left 10, right 20, bottom 40 and top 50, (45, 15) is accepted and (45, 20) is rejected,
     * because the edges themselves count as outside.
     */
    private boolean isInsideBorder(double latitude, double longitude)
    {
        double leftBorder = 0;
        double bottomBorder = 0;
        double rightBorder = 0;
        double topBorder = 0;

        String leftBorderString = preferences.loadStringPreferences("map_border_left");
        String bottomBorderString = preferences.loadStringPreferences("map_border_bottom");
        String rightBorderString = preferences.loadStringPreferences("map_border_right");
        String topBorderString = preferences.loadStringPreferences("map_border_top");

        if(leftBorderString != null && !leftBorderString.equals(""))
        {
            try
            {
                leftBorder = Double.parseDouble(leftBorderString);
            }
            catch(NumberFormatException ignored) { }
        }

        if(bottomBorderString != null && !bottomBorderString.equals(""))
        {
            try
            {
                bottomBorder = Double.parseDouble(bottomBorderString);
            }
            catch(NumberFormatException ignored) { }
        }

        if(rightBorderString != null && !rightBorderString.equals(""))
        {
            try
            {
                rightBorder = Double.parseDouble(rightBorderString);
            }
            catch(NumberFormatException ignored) { }
        }

        if(topBorderString != null && !topBorderString.equals(""))
        {
            try
            {
                topBorder = Double.parseDouble(topBorderString);
            }
            catch(NumberFormatException ignored) { }
        }
        return leftBorder < longitude && longitude < rightBorder && latitude > bottomBorder && latitude < topBorder;
    }

    /**
     * Draws one successful response and adds its length to the running total. GraphHopper reports
     * metres, so dividing by 100 and then by 10 gives kilometres: 2500 m becomes 2.5, and with
     * 1.25 km already drawn the label reads "3.75 km". A response with errors is only logged;
     * nothing is drawn or counted.
     */
    final void handleRouteResponse(GHResponse resp)
    {
        if(!resp.hasErrors())
        {
            this.drawRoute(resp);

            double routeSize = resp.getDistance() / 100 / 10;
            totalDistance += routeSize;

            routeSizeText.setText(String.format("%.2f", totalDistance) + " km");
        }
        else
        {
            Log.d(tag, "calc error:" + resp.getErrors());
        }
    }

    /**
     * Copies every point of the response path into a blue stroke of width 8 with alpha 200 of 255,
     * so the map shows through slightly.
     */
    private Polyline createRoutePolyline(GHResponse routeResponse)
    {
        Paint paintStroke = AndroidGraphicFactory.INSTANCE.createPaint();
        paintStroke.setStyle(Style.STROKE);
        paintStroke.setColor(Color.argb(200, 0, 0, 255));
        paintStroke.setStrokeWidth(8 );
        Polyline polyline = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);
        List<LatLong> geoPoints = polyline.getLatLongs();
        PointList path = routeResponse.getPoints();
        for(int i = 0; i < routeResponse.getPoints().getSize(); i++)
        {
            double lat = path.getLatitude(i);
            double lon = path.getLongitude(i);
            geoPoints.add(new LatLong(lat, lon));
        }
        return polyline;
    }

    /**
     * Does nothing until onAttach has set the activity.
     */
    final void refreshActivity()
    {
        if(activity != null)
        {
            activity.reloadMapData();
            resetActivityState();
        }
    }

    /**
     * Hides the floating buttons, then lays out the sort button, the my-location button and, on
     * EasyMapActivity, the extra button, each with argument 0.
     */
    private void resetActivityState()
    {
        activity.hideFloatingButtons();
        activity.layoutSortButton(0);
        activity.layoutMyLocationButton(0);
        if(activity instanceof EasyMapActivity)
        {
            ((EasyMapActivity) activity).layoutExtraButton(0);
        }
    }

    /**
     * AndroidGraphicFactory must exist before any MapView or bitmap conversion. The MapView is
     * built in code and added to the layout, with zoom kept between levels 7 and 20 and the
     * built-in controls hidden. The tile cache comes last because it reads the view's tile size
     * and overdraw factor.
     */
    private void initMapView()
    {
        AndroidGraphicFactory.createInstance(activity.getApplication());

        mapLayout = (RelativeLayout) rootView.findViewById(R.id.map_osm_fragment_vector_maplayout);
        mapView = new MapView(context);
        mapLayout.addView(mapView);
        mapView.getMapScaleBar().setVisible(true);
        mapView.setBuiltInZoomControls(false);
        mapView.getMapZoomControls().setZoomLevelMin((byte) 7);
        mapView.getMapZoomControls().setZoomLevelMax((byte) 20);
        createTileCache();
    }

    /**
     * Builds a TapMarker for each of the activity's map items and appends them above every
     * existing layer. Items are looked up by key 0 to size-1. A point whose latitude or longitude
     * is missing or not a number is skipped. When there is exactly one item, that point is
     * selected at once, so its info shows without a tap.
     */
    private void addPointMarkers()
    {
        SparseArray<HashMap<String, String>> pointItems;
        double markerLatitude;
        double markerLongitude;
        LatLong latLong;
        Drawable markerDrawable;
        Marker marker;

        if(mapView != null && activity != null)
        {
            // getMapItems refreshes activity.mapItems, which is read on the next line.
            activity.getMapItems();
            pointItems = activity.mapItems;
            if(pointItems != null)
            {
                markerLayers = new ArrayList<Layer>();

                for(int i = 0; i < pointItems.size(); i++)
                {
                    HashMap<String, String> pointData = pointItems.get(i);
                    String currLatitudeStr = pointData.get("latitude");
                    try
                    {
                        markerLatitude = Double.valueOf(currLatitudeStr);
                    }
                    catch(NumberFormatException | NullPointerException e)
                    {
                        continue;
                    }
                    String currLongitudeStr = pointData.get("longitude");
                    try
                    {
                        markerLongitude = Double.valueOf(currLongitudeStr);
                    }
                    catch(NumberFormatException | NullPointerException e)
                    {
                        continue;
                    }
                    latLong = new LatLong(markerLatitude, markerLongitude);
                    markerDrawable = markerIconProvider.getMarkerDrawable(pointData);
                    marker = createMarker(context, markerDrawable, latLong, pointData);
                    markerLayers.add(marker);
                }

                if(pointItems.size() == 1)
                {
                    Iterator<Layer> markerIterator = markerLayers.iterator();
                    Marker currMarker = (Marker) markerIterator.next();
                    selectMarker(activity, currMarker, pointItems.get(0));
                }

                Layers layersList = mapView.getLayerManager().getLayers();
                // Remember where the markers start; addAll at that index appends them after the
                // tile and location layers.
                markerCount = layersList.size();
                layersList.addAll(markerCount, markerLayers);
            }
        }
    }

    /**
     * Removes each route polyline from the map, resets the distance to 0, hides the routing panel
     * and forgets the stored responses. It works with the view gone, because a null polyline or a
     * null mapView is skipped.
     */
    final void clearRoutes()
    {
        totalDistance = 0;
        Polyline currentPolyline;
        for(int i = 0; i < routePolylines.size(); i++)
        {
            currentPolyline = routePolylines.get(i);
            if(currentPolyline != null && mapView != null)
            {
                mapView.getLayerManager().getLayers().remove(currentPolyline);
            }
        }
        if(routingInfo != null)
        {
            // Goes through runOnUiThread so the panel change runs on the UI thread whichever
            // thread called.
            activity.runOnUiThread(new HideRouteInfoRunnable(this));
        }
        routeResponses.clear();
    }

    private void destroyTileCache()
    {
        tileCache.destroy();
    }

    /**
     * The map file sits in the map's own -gh folder on external storage; for mapName "city" the
     * file is city-gh/city.map there. The walking graph is loaded from that same folder.
     */
    private File getMapFile()
    {
        File file =  new File(
                Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/",
                mapName + ".map"
        );
        return file;
    }

    /**
     * Replays the stored responses after onResume has rebuilt the layers. onPause set
     * totalDistance to 0 and removed all layers, so each replay draws its line again and the total
     * is summed afresh. handleRouteResponse does not store the response, so the list does not
     * grow.
     */
    private void showRouteResults()
    {
        for(int i = 0; i < routeResponses.size(); i++)
        {
            routingInfo.setVisibility(View.VISIBLE);
            routingDeleteIcon.setVisibility(View.VISIBLE);
            routingLoader.setVisibility(View.GONE);
            GHResponse resp = routeResponses.get(i);

            handleRouteResponse(resp);
        }
    }

    /**
     * Routes each consecutive pair of map items. For example, 3 points give 2 segments, A→B and
     * B→C. One graph load serves every segment; each segment starts its own wait thread.
     */
    private void startRouting()
    {
        if(activity instanceof RouteMapActivity && activity.mapItems != null)
        {
            clearRoutes();
            routingDeleteIcon.setVisibility(View.GONE);
            // Loader on and delete icon off until the first segment arrives.
            routingLoader.setVisibility(View.VISIBLE);
            routingInfo.setVisibility(View.VISIBLE);
            // The graph load and the wait threads start together; each thread polls isGraphReady
            // until the load ends.
            loadGraph("foot");

            for(int i = 0; i < activity.mapItems.size(); i++)
            {
                HashMap<String, String> fromPoint = activity.mapItems.get(i);
                HashMap<String, String> toPoint = null;
                // The last item has no successor, so it starts no segment.
                if(i + 1 < activity.mapItems.size())
                {
                    toPoint = activity.mapItems.get(i+1);
                }

                if(fromPoint != null && toPoint != null)
                {
                    Thread routeWaitThread = new RouteWaitThread(this, fromPoint, toPoint);
                    routeWaitThread.start();
                }
            }
        }
    }

    /**
     * Falls back to the stored centre, with zoom two levels above the activity's border zoom; a
     * border zoom of 10 gives level 12.
     */
    private void setDefaultCenter()
    {
        Log.d(tag, "setDefaultCenter");
        int defaultZoom = activity.computeBorderZoom() + 2;
        mapView.getModel().mapViewPosition.setZoomLevel((byte) defaultZoom);
        mapView.getModel().mapViewPosition.setCenter(new LatLong(getCenterLatitude(), getCenterLongitude()));
    }

    /**
     * Same as getCenterLongitude, for the stored latitude; returns 0 when the preference is empty.
     */
    private double getCenterLatitude()
    {
        String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
        Log.d(tag, "centerLatitudeString= " + centerLatitudeString);
        double latitude = 0;
        if(!centerLatitudeString.equals(""))
        {
            latitude = Double.valueOf(centerLatitudeString);
        }
        return latitude;
    }

    /**
     * Centres on the overlay's last fix. Without an overlay or a fix, a short toast says the
     * position was not found.
     */
    public void moveToMyLocation()
    {
        if(myLocationOverlay != null && myLocationOverlay.getLastLocation() != null)
        {
            mapView.getModel().mapViewPosition
                    .setCenter(
                            new LatLong(
                                    myLocationOverlay.getLastLocation().getLatitude(),
                                    myLocationOverlay.getLastLocation().getLongitude()
                            )
                    );
        }
        else
        {
            Toast.makeText(context, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any endpoint outside the stored borders is replaced by the stored map centre, and
     * outsideBorder makes the result show a warning. The final endpoints are kept for
     * centerOnRoute before the task starts. Example: from (45, 15) inside to (60, 15) outside
     * routes from (45, 15) to the centre.
     */
    public void requestRoute(double fromLat, double fromLon, double toLat, double toLon)
    {
        boolean outsideBorder = false;

        if(!isInsideBorder(fromLat, fromLon))
        {
            fromLat = getCenterLatitude();
            fromLon = getCenterLongitude();
            outsideBorder = true;
        }

        if(!isInsideBorder(toLat, toLon))
        {
            toLat = getCenterLatitude();
            toLon = getCenterLongitude();
            outsideBorder = true;
        }

        routeFromLat = fromLat;
        routeFromLon = fromLon;
        routeToLat = toLat;
        routeToLon = toLon;

        calcRoute(fromLat, fromLon, toLat, toLon, outsideBorder);
    }

    /**
     * Starts a GraphLoadTask for the vehicle. "car" reads the graph from the top storage folder;
     * any other value reads it from the map's own -gh folder.
     */
    public void loadGraph(String vehicle)
    {
        GraphLoadTask prepare = new GraphLoadTask(this, vehicle);
        prepare.execute();
    }

    /**
     * Runs only on route screens: it shows the distance label and fills it from the activity's
     * total when that total is not null.
     */
    public void updateRouteDistance()
    {
        if(activity instanceof RouteMapActivity)
        {
            TextView routeDistanceText = (TextView) rootView.findViewById(R.id.map_osm_fragment_vector_route_distance);
            routeDistanceText.setVisibility(View.VISIBLE);

            String distance = ((RouteMapActivity) activity).getTotalDistance();
            if(distance != null)
            {
                routeDistanceText.setText(distance + " km.");
            }
        }
    }

    /**
     * Clears the old routes, switches the panel to its loading state on the UI thread, then
     * requests the new route.
     */
    public void recalcRoute(double fromLat, double fromLon, double toLat, double toLon)
    {
        clearRoutes();
        activity.runOnUiThread(new ShowRouteInfoRunnable(this));
        requestRoute(fromLat, fromLon, toLat, toLon);
    }

    public void refreshMap()
    {
        createLayers();
        setDefaultCenter();
    }

    /**
     * Builds the tile renderer only when a map name is set and its file exists; a file the reader
     * rejects ends the method with nothing added. The tile layer, the location overlay and then
     * the markers are added in that order, so the markers draw on top.
     */
    void createLayers()
    {
        Log.d(tag, "createLayers");
        mapView.setClickable(true);

        File mapFile = getMapFile();
        boolean mapFileExists = mapFile.exists();
        boolean hasMapName = !mapName.equals("");
        boolean needCreateRenderer = hasMapName && mapFileExists;

        if (needCreateRenderer)
        {
            Log.d(tag, "Файл создан");
            mapView.setVisibility(View.VISIBLE);
            downloadToolbar.setVisibility(View.GONE);
            MapFile mapDatabase;
            try
            {
                mapDatabase = new MapFile(mapFile);
            }
            catch (MapFileException e)
            {
                return;
            }

            tileRendererLayer = new LongPressTileLayer(
                    this,
                    tileCache,
                    mapDatabase,
                    mapView.getModel().mapViewPosition,
                    false, true,
                    AndroidGraphicFactory.INSTANCE
            );
        }

        if (tileRendererLayer != null)
        {
            tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);
            mapView.getLayerManager().getLayers().add(this.tileRendererLayer);

            Drawable currentPositionDrawable = getResources().getDrawable(R.drawable.ic_current_position);
            try
            {
                currentPositionBitmap = AndroidGraphicFactory.convertToBitmap(currentPositionDrawable);
                // This reference keeps the position icon alive while the overlay uses it;
                // onDestroyView releases it.
                currentPositionBitmap.incrementRefCount();

                myLocationOverlay = new MyLocationOverlay(context, mapView.getModel().mapViewPosition, currentPositionBitmap);

                myLocationOverlay.setSnapToLocationEnabled(false);
                mapView.getLayerManager().getLayers().add(this.myLocationOverlay);

                if(myLocationOverlay != null)
                {
                    // The false argument starts location updates without centring the map on the
                    // next fix.
                    myLocationOverlay.enableMyLocation(false);
                }

            }
            catch(IllegalArgumentException e)
            {
                logger.log(Level.SEVERE, "IllegalArgumentException", e);
            }

            addPointMarkers();
        }
    }

    /**
     * Ready only when a graph object exists and no load or retry is running.
     */
    public boolean isGraphReady()
    {
        boolean isready;
        if (graphHopper == null || graphLoading)
        {
            Log.d(tag, "Prepare finished but hopper not ready. This happens when there was an error while loading the files");
            isready = false;
        }
        else
        {
            isready = true;
        }
        return isready;
    }

    /**
     * Stops location updates, then removes and destroys each map layer. onPause calls it, and
     * onResume builds the layers again.
     */
    protected void removeLayers()
    {
        if(myLocationOverlay != null)
        {
            myLocationOverlay.disableMyLocation();
        }
        if(mapView != null)
        {
            for(Layer layer : mapView.getLayerManager().getLayers())
            {
                mapView.getLayerManager().getLayers().remove(layer);
                layer.onDestroy();
            }
        }
    }

    /**
     * File cache named "mapcache", sized from the view's tile size, a screen ratio of 1 and the
     * frame buffer's overdraw factor.
     */
    protected void createTileCache()
    {
        this.tileCache = AndroidUtil.createTileCache(
                context,
                "mapcache",
                mapView.getModel().displayModel.getTileSize(),
                1f,
                mapView.getModel().frameBufferModel.getOverdrawFactor()
        );
    }

    /**
     * Rebuild order for onResume: layers first, then location updates, then the saved or computed
     * position, then the stored routes drawn over the new layers.
     */
    protected void reloadLayers()
    {
        createLayers();

        if(myLocationOverlay != null)
        {
            myLocationOverlay.enableMyLocation(false);
        }

        restoreMapPosition();

        showRouteResults();
    }

    /**
     * Loads the routing graph off the UI thread into the fragment's graphHopper field and retries
     * on error. Each load sets graphLoading and counts an attempt; onPostExecute either retries or
     * ends the series and clears both. Example: failures on attempts 1 and 2 each start another
     * load, and a third failure leaves graphHopper null.
     */
    static class GraphLoadTask extends ErrorAwareAsyncTask
    {
        final String vehicle;
        final OfflineMapFragment fragment;
        public GraphLoadTask(OfflineMapFragment offlineMapFragment, String vehicle)
        {
            this.fragment = offlineMapFragment;
            this.vehicle = vehicle;
        }

        protected Path doInBackground(Void... v)
        {
            fragment.loadAttempts ++;
            fragment.graphLoading = true;
            // A new mobile-mode GraphHopper replaces any earlier one, so isGraphReady stays false
            // until this load ends.
            fragment.graphHopper = new GraphHopper().forMobile();

            fragment.graphHopper.setCHWeighting("fastest");
            File ghDirectory;
            if(vehicle.equals("car"))
            {
                Log.d(fragment.tag, "Auto");
                ghDirectory = new File(Environment.getExternalStorageDirectory(), "/mobotex/");
            }
            else
            {
                Log.d(fragment.tag, "Foot");
                String mapFolderName = fragment.mapName + "-gh/";
                ghDirectory = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + mapFolderName);
            }
            // The graph is read from the chosen folder plus mapName, for example city-gh/city in
            // the walking case.
            fragment.graphHopper.load(new File(ghDirectory, fragment.mapName).getAbsolutePath());
            Log.d(fragment.tag, "found graph " + fragment.graphHopper.getGraph().toString() + ", nodes:" + fragment.graphHopper.getGraph().getNodes());

            return null;
        }

        // entry point called by the base task with the raw parameters
        @Override
        protected Object runInBackground(Object[] params)
        {
            return doInBackground((Void[]) params);
        }

        /**
         * Runs on the UI thread once the base task has finished and recorded any error.
         */
        protected void onPostExecute(Path result)
        {
            if (hasError())
            {
                Log.d(fragment.tag, "An error happend while creating graph:" + getError());
                if(fragment.loadAttempts < 3)
                {
                    // The retry keeps graphLoading set, so isGraphReady stays false in between.
                    fragment.loadGraph(vehicle);
                    return;
                }
                // No graph after the last attempt: isGraphReady stays false.
                fragment.graphHopper = null;
            }
            else
            {
                Log.d(fragment.tag, "Finished loading graph.");
            }
            fragment.loadAttempts = 0;
            fragment.graphLoading = false;
        }

        /**
         * Bridges the base task's untyped callback to the typed one above.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            onPostExecute((Path) result);
        }
    }

    /**
     * Stores the centre as floats and the zoom as an int. restoreMapPosition treats a 0 in any of
     * them as no saved position.
     */
    protected void saveMapPosition()
    {
        Log.d(tag, "last_latitude " + (float)mapView.getModel().mapViewPosition.getCenter().latitude);
        Log.d(tag, "last_longitude " + (float)mapView.getModel().mapViewPosition.getCenter().longitude);
        Log.d(tag, "last_zoom " + (int) mapView.getModel().mapViewPosition.getZoomLevel());

        preferences.saveFloatPreferences("last_latitude", (float)mapView.getModel().mapViewPosition.getCenter().latitude);
        preferences.saveFloatPreferences("last_longitude", (float)mapView.getModel().mapViewPosition.getCenter().longitude);
        preferences.saveIntPreferences("last_zoom", (int) mapView.getModel().mapViewPosition.getZoomLevel());
    }

    /**
     * Only while the fragment is visible: starts the progress display and turns the button into a
     * cancel button.
     */
    public void showDownloadProgress()
    {
        if(isVisible())
        {
            progressManager.startProgress(progressBar, progressValue, downloadButton, 0);
            downloadButton.setTypeAndLabel("cancel", 0);
        }
    }

    /**
     * Resets the progress display, points the download button at the map's -gh folder and hides
     * the map view.
     */
    protected void startDownload()
    {
        Log.d(tag, "readyToDownload");
        downloadButton.setTypeAndLabel("startDownload", 0);
        progressBar.setProgress(0);
        progressValue.setText("0%");

        String directoryString= Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/";
        File directory = new File(directoryString);

        downloadButton.setClickAction(activity, this, directory, activity.easyTracker, true);
        if(mapView != null)
        {
            mapView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the starting view in this order: on FavoriteRouteMapActivity a full saved position
     * wins; then a one-time request to fit the points, which clears its flag; then the saved
     * position; then all points; otherwise the stored default centre.
     */
    protected void restoreMapPosition()
    {
        double mapLatitude = 0, mapLongitude = 0;
        int mapZoom = 0;
        mapLatitude = preferences.loadFloatPreferences("last_latitude");
        mapLongitude = preferences.loadFloatPreferences("last_longitude");
        mapZoom = preferences.loadIntPreferences("last_zoom");

        if(activity instanceof FavoriteRouteMapActivity)
        {
            Log.d(tag, "Set map center = " + mapLatitude + ", " + mapLongitude);
            if(mapLatitude != 0 && mapLongitude != 0 && mapZoom != 0)
            {
                mapView.getModel().mapViewPosition.setCenter(new LatLong(mapLatitude, mapLongitude));
                mapView.getModel().mapViewPosition.setZoomLevel((byte) mapZoom);
                return;
            }
        }

        if(activity.needMapCenter && activity.mapItems != null && activity.mapItems.size() > 0)
        {
            activity.needMapCenter = false;
            centerOnPoints();
        }
        else if (mapLatitude != 0 && mapLongitude != 0 && mapZoom != 0)
        {
            mapView.getModel().mapViewPosition.setCenter(new LatLong(mapLatitude, mapLongitude));
            mapView.getModel().mapViewPosition.setZoomLevel((byte) mapZoom);
        }
        else if(activity.mapItems != null && activity.mapItems.size() > 0)
        {
            centerOnPoints();
        }
        else
        {
            setDefaultCenter();
        }
    }

    /**
     * Centres between the last route's endpoints. The activity returns the zoom level in the
     * point's altitude, which is cast to a byte zoom.
     */
    public void centerOnRoute()
    {
        GeoPoint mapCenterPoint = this.activity.getBoundsCenter(
                routeFromLat,
                routeFromLon,
                routeToLat,
                routeToLon
        );
        double mapLatitude = mapCenterPoint.getLatitude();
        double mapLongitude = mapCenterPoint.getLongitude();
        mapView.getModel().mapViewPosition.setCenter(new LatLong(mapLatitude, mapLongitude));
        mapView.getModel().mapViewPosition.setZoomLevel((byte) mapCenterPoint.getAltitude());
    }

    /**
     * Fits all map items in the same way, again taking the zoom from the altitude. With no items
     * or no view it falls back to setDefaultCenter.
     */
    public void centerOnPoints()
    {
        GeoPoint mapCenterPoint = this.activity.computeAllPointsCenter();
        if(activity.mapItems != null && activity.mapItems.size() > 0 && mapView != null)
        {
            double mapLatitude = mapCenterPoint.getLatitude();
            double mapLongitude = mapCenterPoint.getLongitude();
            mapView.getModel().mapViewPosition.setCenter(new LatLong(mapLatitude, mapLongitude));
            mapView.getModel().mapViewPosition.setZoomLevel((byte) mapCenterPoint.getAltitude());
        }
        else
        {
            setDefaultCenter();
        }
    }

    /**
     * Reloads the activity's data, then replaces the marker layers with fresh ones built from it.
     */
    public void refreshMarkers()
    {
        refreshActivity();
        removeMarkerLayers();
        addPointMarkers();
    }

    /**
     * Routes one segment on the executor chosen by calcRoute and draws it on the UI thread.
     * errorType tells onPostExecute what failed: 0 means nothing, 1 an IllegalStateException, 2
     * any other runtime exception.
     */
    static class RouteCalcTask extends AsyncTask<Void, Void, GHResponse>
    {
        final double fromLat;
        final double fromLon;
        final double toLat;
        final double toLon;
        final boolean outsideBorder;
        int errorType = 0;
        final OfflineMapFragment offlineMapFragment;

        RouteCalcTask(OfflineMapFragment offlineMapFragment, double fromLat, double fromLon, double toLat, double toLon, boolean outsideBorder)
        {
            this.offlineMapFragment = offlineMapFragment;
            this.fromLat = fromLat;
            this.fromLon = fromLon;
            this.toLat = toLat;
            this.toLon = toLon;
            this.outsideBorder = outsideBorder;
        }

        protected GHResponse doInBackground(Void... v)
        {
            GHResponse resp = null;
            // A start with latitude or longitude 0, as the empty-centre fallback gives, is not
            // routed. The result is null with errorType 0, so only the error event is sent, with
            // no toast.
            if(fromLat != 0 && fromLon != 0)
            {
                try
                {
                    // Bidirectional Dijkstra without turn instructions; the hint sets the path
                    // simplification precision to 1.
                    GHRequest req = new GHRequest(fromLat, fromLon, toLat, toLon).
                            setAlgorithm("dijkstrabi");
                    req.getHints().put("instructions", false).
                            put("douglas.minprecision", 1);

                    // graphHopper is read from the fragment at this moment; if a failed load left
                    // it null, the NullPointerException is caught as errorType 2.
                    resp = offlineMapFragment.graphHopper.route(req);
                }
                catch(IllegalStateException e)
                {
                    offlineMapFragment.logger.log(Level.SEVERE, "IllegalStateException", e);
                    errorType = 1;
                }
                catch(NullPointerException e)
                {
                    offlineMapFragment.logger.log(Level.SEVERE, "NullPointerException", e);
                    errorType = 2;
                }
                catch(RuntimeException e)
                {
                    offlineMapFragment.logger.log(Level.SEVERE, "RuntimeException", e);
                    errorType = 2;
                }
            }
            return resp;
        }

        protected void onPostExecute(GHResponse resp)
        {
            // The user has left the map screen: its view is gone, so the route is dropped.
            if(offlineMapFragment.mapView == null)
            {
                return;
            }
            // The border warning shows on success and on failure alike.
            if(outsideBorder)
            {
                Toast.makeText(
                        offlineMapFragment.activity,
                        offlineMapFragment.getString(R.string.location_outside_the_map),
                        Toast.LENGTH_LONG).show();
            }

            if(resp != null && !resp.hasErrors())
            {
                Log.d(offlineMapFragment.tag, "calc success");
                offlineMapFragment.activity
                        .easyTracker.send(
                        com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "end calc route success", null).build()
                );
                // Centres on the destination so the newest segment is in view.
                offlineMapFragment.mapView.getModel()
                        .mapViewPosition
                        .setCenter(
                                new LatLong(toLat, toLon)
                        );

                // Stored before drawing so showRouteResults can draw it again after a pause.
                int responseIndex = offlineMapFragment.routeResponses.size();
                offlineMapFragment.routeResponses.add(responseIndex, resp);

                offlineMapFragment.routingInfo.setVisibility(View.VISIBLE);
                offlineMapFragment.routingDeleteIcon.setVisibility(View.VISIBLE);
                offlineMapFragment.routingLoader.setVisibility(View.GONE);
                offlineMapFragment.handleRouteResponse(resp);
            }
            else
            {
                offlineMapFragment.activity
                        .easyTracker.send(
                        com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "end calc route with error", null).build()
                );
                // An IllegalStateException is reported as a missing routing map and other runtime
                // errors as no route found. Both clear every drawn route, including segments that
                // succeeded earlier.
                if(errorType == 1)
                {
                    Toast.makeText(
                            offlineMapFragment.activity,
                            offlineMapFragment.getString(R.string.routing_map_not_found),
                            Toast.LENGTH_SHORT
                    ).show();
                    offlineMapFragment.clearRoutes();
                }
                else if (errorType == 2)
                {
                    Toast.makeText(
                            offlineMapFragment.activity,
                            offlineMapFragment.getString(R.string.routing_route_not_found),
                            Toast.LENGTH_SHORT
                    ).show();
                    offlineMapFragment.clearRoutes();
                }
            }
        }
    }

    /**
     * Tile layer that turns a long press into a new user point on EasyMapActivity and MapActivity
     * screens; other screens ignore it. Returning false leaves the event unconsumed.
     */
    static class LongPressTileLayer extends TileRendererLayer
    {
        final OfflineMapFragment offlineMapFragment;

        public LongPressTileLayer(
                OfflineMapFragment offlineMapFragment,
                TileCache tileCache,
                MapDataStore mapDataStore,
                MapViewPosition mapViewPosition,
                boolean isTransparent,
                boolean cacheDirectly,
                GraphicFactory graphicFactory
        )
        {
            super(tileCache, mapDataStore, mapViewPosition, isTransparent, cacheDirectly, graphicFactory);
            this.offlineMapFragment = offlineMapFragment;
        }

        @Override
        public boolean onLongPress(LatLong tapLatLong, Point thisXY, Point tapXY)
        {
            if(offlineMapFragment.activity instanceof EasyMapActivity ||
                    offlineMapFragment.activity instanceof MapActivity)
            {
                offlineMapFragment.addUserPoint(tapLatLong);
            }

            return false;
        }
    }

    /**
     * Waits for the graph, then routes one segment. It checks isGraphReady, sleeps one second and
     * counts, for at most seven sleeps, then calls calcRouteBetween anyway, which drops the
     * segment if the graph is still not ready. An interrupt ends the thread without routing.
     */
    static class RouteWaitThread extends Thread
    {
        final OfflineMapFragment offlineMapFragment;

        final HashMap startMap;
        final HashMap endMap;
        int attempts = 0;
        public RouteWaitThread(OfflineMapFragment offlineMapFragment, HashMap fromPoint, HashMap toPoint)
        {
            this.offlineMapFragment = offlineMapFragment;
            startMap = fromPoint;
            endMap = toPoint;
        }

        public void run()
        {
            // wait up to seven seconds for the graph to finish loading
            while(!offlineMapFragment.isGraphReady() && attempts < 7)
            {
                try
                {
                    Thread.sleep(1000);
                    attempts++;
                }
                catch(InterruptedException e)
                {
                    return;
                }
            }
            offlineMapFragment.calcRouteBetween(startMap, endMap);
        }
    }

    /**
     * Needs rootView from onCreateView and activity from onAttach. It reads preferences, finds the
     * views, sets up the routing and download controls and builds the map view; layers are added
     * later in onResume.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d("MapOsmForgeFragment", "onActivityCreated");

        context = getActivity();
        preferences = new MyPreferencesManager(context);
        
        offlineMapUrl = preferences.loadStringPreferences("offline_map_url");
        // The stored url is switched to the v2 archive, so city.zip becomes city-v2.zip.
        offlineMapUrl = offlineMapUrl.replace(".zip", "-v2.zip");
        String offlineMapFileSizeString = preferences.loadStringPreferences("offline_map_file_size_v2");
        if(offlineMapFileSizeString != null && !offlineMapFileSizeString.equals(""))
        {
            try
            {
                mapFileSize = Float.parseFloat(offlineMapFileSizeString);
            }
            catch(NumberFormatException e)
            {
                mapFileSize = 0;
            }
        }

        routingDeleteIcon = (ImageView) rootView.findViewById(R.id.map_osm_fragment_vector_routing_delete_icon);
        routingLoader = (ProgressBar) rootView.findViewById(R.id.map_osm_fragment_vector_routing_loader);

        TextView sizeTextView = (TextView) rootView.findViewById(R.id.map_osm_fragment_vector_size);
        // Bytes to megabytes: 5242880 bytes shows as "5.00 Mb".
        String sizeString = String.format("%.2f", mapFileSize / (1024 * 1024));
        sizeTextView.setText(sizeString + " Mb");

        String offlineMapName = preferences.loadStringPreferences("offline_map_name");
        // Map name without the archive extension, so city.zip gives city; it names the map folder
        // and files.
        mapName = offlineMapName.replaceAll(".zip", "");

        TextView licenceText = (TextView) rootView.findViewById(R.id.license_text);
        licenceText.setMovementMethod(LinkMovementMethod.getInstance());

        downloadToolbar = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_vector_download_toolbar);

        // A user setting of 0 means none was chosen, so the server value decides: 0 gives 1 and
        // any other value gives 2.
        settingType = preferences.loadIntPreferences("map_setting_type_user");
        if(settingType == 0)
        {
            int defaultSetting = preferences.loadIntPreferences("map_setting_type_server");
            if(defaultSetting == 0)
            {
                settingType = 1;
            }
            else
            {
                settingType = 2;
            }
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.map_osm_fragment_vector_progressbar);
        progressValue = (TextView) rootView.findViewById(R.id.map_osm_fragment_vector_progress_value);
        downloadButton = (DownloadButton) rootView.findViewById(R.id.map_osm_fragment_vector_download);

        ColorsManager colorsManager = new ColorsManager(context);

        downloadButton.setBackGround(colorsManager.getTitleColor());

        routingInfo = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_vector_routing_info);
        // A tap anywhere on the routing panel deletes all routes.
        routingInfo.setOnClickListener(new RouteDeleteListener(this));

        routeSizeText = (TextView) rootView.findViewById(R.id.map_osm_fragment_vector_routing_size);

        initMapView();

        resetActivityState();

        progressManager = new ProgressManager(activity, preferences);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be a SuperMapActivity, or the cast fails. It is set here so onCreateView
        // can use it.
        this.activity = (SuperMapActivity) activity;
        markerIconProvider = new MarkerIconHelper(activity);
    }

    /**
     * Only route screens get the calculate-route item.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if(activity instanceof RouteMapActivity)
        {
            inflater.inflate(R.menu.map_guide_calc_route, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(tag, "onCreateView");
        activity.easyTracker.send(
                com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "loads", null).build()
        );

        setHasOptionsMenu(true);

        // A view kept from an earlier onCreateView may still sit in its old parent; removing it
        // first keeps one view from being added to two parents.
        if (rootView != null)
        {
            // detach the previously created view from its parent
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null)
            {
                parent.removeView(rootView);
            }
        }

        try
        {
            rootView = inflater.inflate(R.layout.map_osm_fragment_vector, container, false);
        }
        catch (InflateException e)
        {
        }
        // If inflation fails and there is no earlier view, the app restarts; if there is an
        // earlier view, that view is returned.
        if (rootView == null)
        {
            activity.restartApp();
        }

        if(activity instanceof RouteMapActivity)
        {
            showRouteTip();
        }

        activity.showPurchaseDialog();

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(tag, "onDestroy");
    }

    /**
     * Releases what onActivityCreated and createLayers took: routes, the three bitmap references,
     * the tile cache and the map view. Pending RouteCalcTask results check the mapView that is
     * nulled here.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        Log.d(tag, "onDestroyView");
        this.clearRoutes();

        if (currentPositionBitmap != null)
        {
            currentPositionBitmap.decrementRefCount();
        }
        if (markerBitmap != null)
        {
            markerBitmap.decrementRefCount();
        }
        if (selectedBitmap != null)
        {
            selectedBitmap.decrementRefCount();
        }
        this.destroyTileCache();
        mapView.destroy();
        AndroidResourceBitmap.clearResourceBitmaps();

        mapView = null;
        sharedMap = null;
        myLocationOverlay = null;

        routeResponses.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch(item.getItemId())
        {
            case R.id.map_guide_calc_route:
                // Only RouteMapActivity inflates this item.
                startRouting();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Hides the panel, stops location updates, saves the position, removes every layer and zeroes
     * the distance. routeResponses is kept so onResume can draw the routes again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(tag, "onPause");
        routingInfo.setVisibility(View.GONE);
        if(this.myLocationOverlay != null)
        {
            this.myLocationOverlay.disableMyLocation();
        }
        saveMapPosition();
        removeLayers();
        refreshActivity();
        totalDistance = 0;
        progressManager.stopProgress();
    }

    /**
     * updateOfflineMapState runs before reloadLayers rebuilds layers, position and stored routes;
     * download progress then restarts and unzipOfflineMap is called last.
     */
    @Override
    public void onResume()
    {
        Log.d(tag, "onResume");
        super.onResume();
        activity.updateOfflineMapState();
        reloadLayers();

        progressManager.startProgress(progressBar, progressValue, downloadButton, 0);

        if(pendingReroute)
        {
            activity.showPurchaseDialog();
        }
        activity.unzipOfflineMap();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.d(tag, "onStart");
        stopped = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d(tag, "onStop");
        stopped = true;
    }

    /**
     * Marker that knows its point data and reacts to taps. A hit selects it. A miss refreshes the
     * activity when it has a mapController and gives the selected marker its normal icon back.
     * Returning false on a miss lets the tap reach other layers.
     */
    static class TapMarker extends Marker
    {
        final Context context;
        final OfflineMapFragment offlineMapFragment;
        final HashMap tapData;

        public TapMarker(
                OfflineMapFragment offlineMapFragment,
                LatLong latLong,
                Bitmap bitmap,
                int horizontalOffset,
                int verticalOffset,
                Context context,
                HashMap<String, String> tapData
        )
        {
            super(latLong, bitmap, horizontalOffset, verticalOffset);
            this.offlineMapFragment = offlineMapFragment;
            this.context = context;
            this.tapData = tapData;
        }

        @Override
        public boolean onTap(LatLong tapLatLong, Point viewPosition, Point tapPoint)
        {
            boolean result;
// MY Point
            if (this.contains(viewPosition, tapPoint))
            {
                offlineMapFragment.selectMarker(context, this, tapData);
                result = true;
            }
// OTHER POINT
            else
            {
                if (((SuperMapActivity) offlineMapFragment.context).mapController != null)
                {
                    Log.d(offlineMapFragment.tag, "Info window HELPER status = " + ((SuperMapActivity) offlineMapFragment.context).mapController);
                    offlineMapFragment.refreshActivity();
                }

                if (offlineMapFragment.selectedMarker != null && offlineMapFragment.selectedMarkerData != null)
                {
                    Drawable markerDrawable = offlineMapFragment.markerIconProvider.getMarkerDrawable(offlineMapFragment.selectedMarkerData);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        if (offlineMapFragment.selectedBitmap != null)
                        {
                            offlineMapFragment.selectedBitmap.decrementRefCount();
                        }
                        // The normal icon for the selected point comes from markerIconProvider.
                        // The old reference is released first, so selectedBitmap holds one
                        // reference at a time.
                        offlineMapFragment.selectedBitmap = AndroidGraphicFactory.convertToBitmap(markerDrawable);
                        offlineMapFragment.selectedBitmap.incrementRefCount();
                        offlineMapFragment.selectedMarker.setBitmap(offlineMapFragment.selectedBitmap);
                    }
                    MapView mapView = ((SuperMapActivity) context).offlineMapFragment.mapView;
                    mapView.getLayerManager().redrawLayers();
                }

                Log.d(offlineMapFragment.tag, "NO point viewPosition= " + viewPosition.toString());
                Log.d(offlineMapFragment.tag, "NO point tapPoint= " + tapPoint.toString());
                result = false;
            }
            return result;
        }
    }
}
