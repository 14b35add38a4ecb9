package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.beldario.appid1585.R;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.map_module.marker.MarkerIconHelper;
import com.beldario.appid1585.map_module.route.RouteMapActivity;

import java.util.HashMap;

import org.osmdroid.util.GeoPoint;

/**
 * Online (Google) map screen, the counterpart of OfflineMapFragment: it shows the activity's map
 * items as markers, opens the info window on a marker tap and joins the points of a day route with
 * a line.
 */
public class OnlineMapFragment extends SupportMapFragment
        implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener
{
    final String tag = "OnlineMapFragment";

    SuperMapActivity activity;
    GoogleMap googleMap;
    MarkerIconHelper markerIconProvider;
    HashMap<Marker, HashMap<String, String>> markers = new HashMap<Marker, HashMap<String, String>>();
    Polyline routeLine;
    boolean centered = false;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be a SuperMapActivity, or the cast throws.
        this.activity = (SuperMapActivity) activity;
        markerIconProvider = new MarkerIconHelper(activity);
    }

    /**
     * Lays out the floating buttons for a map, draws the markers and the route, and centres the
     * map on the first show or when the activity asks for it.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(tag, "onResume");
        googleMap = getMap();
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        activity.hideFloatingButtons();
        activity.layoutSortButton(0);
        activity.layoutMyLocationButton(0);
        if(activity instanceof EasyMapActivity)
        {
            ((EasyMapActivity) activity).layoutExtraButton(0);
        }
        refreshMap();
        if(!centered || activity.needMapCenter)
        {
            activity.needMapCenter = false;
            centered = true;
            centerMap();
        }
    }

    /**
     * Needs a location fix. Without one, only a toast is shown.
     */
    public void moveToMyLocation()
    {
        Location location = activity.locationTracker.getLocation();
        if(googleMap != null && location != null)
        {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
        else
        {
            Toast.makeText(activity, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One marker per map item; items whose coordinates do not parse are skipped. With exactly one
     * item, that point is selected right away.
     */
    public void refreshMarkers()
    {
        if(googleMap == null)
        {
            return;
        }
        clearMarkers();
        if(activity.mapItems == null)
        {
            return;
        }
        Marker marker = null;
        for(int i = 0; i < activity.mapItems.size(); i++)
        {
            HashMap<String, String> item = activity.mapItems.valueAt(i);
            try
            {
                LatLng position = new LatLng(Double.valueOf(item.get("latitude")), Double.valueOf(item.get("longitude")));
                marker = googleMap.addMarker(new MarkerOptions().position(position).title(item.get("name"))
                        .icon(BitmapDescriptorFactory.fromBitmap(markerIconProvider.getMarkerBitmap(item))));
                markers.put(marker, item);
            }
            catch(RuntimeException e)
            {
                Log.d(tag, "marker skipped: " + item.get("name"));
            }
        }
        if(activity.mapItems.size() == 1 && marker != null)
        {
            onMarkerClick(marker);
        }
    }

    /**
     * Frames all points at the zoom the activity computes for them, or the map's saved centre at
     * its border zoom plus 2 when there are no points.
     */
    public void centerMap()
    {
        if(googleMap == null)
        {
            return;
        }
        if(activity.mapItems != null && activity.mapItems.size() > 0)
        {
            GeoPoint center = activity.computeAllPointsCenter();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(center.getLatitude(), center.getLongitude()), center.getAltitude()));
        }
        else
        {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    parseCoordinate("latitude_center"), parseCoordinate("longitude_center")), activity.computeBorderZoom() + 2));
        }
    }

    /**
     * An empty or unparsable preference yields 0.
     */
    private double parseCoordinate(String key)
    {
        try
        {
            return Double.parseDouble(activity.myPreferencesManager.loadStringPreferences(key));
        }
        catch(NumberFormatException e)
        {
            return 0;
        }
    }

    public void clearMarkers()
    {
        for(Marker marker : markers.keySet())
        {
            marker.remove();
        }
        markers.clear();
        activity.selectedMarker = null;
    }

    /**
     * Gives the selected marker its normal icon back and closes the info window.
     */
    public void clearSelection()
    {
        restoreSelectedIcon();
        activity.selectedMarker = null;
        activity.reloadMapData();
    }

    public void refreshMap()
    {
        refreshMarkers();
        redrawRoute();
    }

    /**
     * Joins the route points in their order with a blue line (RouteMapActivity only).
     */
    public void redrawRoute()
    {
        if(routeLine != null)
        {
            routeLine.remove();
            routeLine = null;
        }
        if(googleMap == null || !(activity instanceof RouteMapActivity) || activity.mapItems == null)
        {
            return;
        }
        PolylineOptions line = new PolylineOptions().color(Color.argb(200, 0, 0, 255)).width(8);
        for(int i = 0; i < activity.mapItems.size(); i++)
        {
            HashMap<String, String> item = activity.mapItems.valueAt(i);
            try
            {
                line.add(new LatLng(Double.valueOf(item.get("latitude")), Double.valueOf(item.get("longitude"))));
            }
            catch(RuntimeException e)
            {
                Log.d(tag, "route point skipped: " + item.get("name"));
            }
        }
        routeLine = googleMap.addPolyline(line);
    }

    private void restoreSelectedIcon()
    {
        HashMap<String, String> item = markers.get(activity.selectedMarker);
        if(item != null)
        {
            activity.selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerIconProvider.getMarkerBitmap(item)));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        HashMap<String, String> item = markers.get(marker);
        if(item == null)
        {
            return false;
        }
        restoreSelectedIcon();
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_point_selected));
        activity.selectedMarker = marker;
        activity.onMapItemSelected(item, activity.mapMainLayout, getView(), googleMap);
        return true;
    }

    @Override
    public void onMapClick(LatLng point)
    {
        clearSelection();
    }
}
