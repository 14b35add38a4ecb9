/*
 * An osmdroid marker that carries the item's data and, when tapped, is swapped for a selected
 * marker built by the controller. selectMarker removes this marker, adds the new one and stores it
 * as controller.selectedOverlay. It then hides the built-in zoom controls, redraws the map and
 * shows the item's info in controller.infoLayout.
 */
package com.beldario.appid1585.map_module;

import android.util.Log;

import java.util.HashMap;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

public class MapMarker extends Marker {
    final String tag = "DroidMarker";
    HashMap<String, String> data = null;
    MapDownloadTarget controller;

    public MapMarker(MapView mapView, HashMap<String, String> data, MapDownloadTarget controller) {
        super(mapView);
        this.data = data;
        this.controller = controller;
    }


    protected void selectMarker(MapMarker droidMarker, MapView mapView) {
        remove(mapView);

        // The selected copy is built from the tapped marker's data, with the flag set to true.
        MapMarker selectedMarker = controller.createMarker(droidMarker.data, true);
        mapView.getOverlays().add(selectedMarker);
        controller.selectedOverlay = selectedMarker; // запоминаем выбранный маркер

        mapView.setBuiltInZoomControls(false); // скрываем стандартный контроллер зума
        mapView.invalidate();

        controller.infoWindowHelper.showListInfo(droidMarker.data,
                controller.infoLayout, mapView,
                null);
    }

    @Override
    public boolean onMarkerClickDefault(Marker marker, MapView map) {
        Log.d(tag,"on marker click!");
        selectMarker((MapMarker) marker, map);
        return false;
    }
}
