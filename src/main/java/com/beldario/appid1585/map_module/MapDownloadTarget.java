/*
 * Shows either a download toolbar or an osmdroid MapView that reads tiles only from a local
 * MBTiles file. refreshDownloadState switches between the two. It runs when the view is created,
 * on resume, when DownloadManager reports that the raster download has finished, and when the
 * DownloadButton calls it. The map is built only when the file exists, is non-empty and no
 * DownloadManager entry for it is still active. Markers come from the host's mapItems, and
 * createMarker swaps the drawn selection through selectedOverlay.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.DownloadHelper;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.map_module.marker.MarkerIconHelper;
import com.beldario.appid1585.menu.DownloadButton;

import java.io.File;
import java.util.HashMap;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * The raster offline map (osmdroid over the guide's MBTiles file <external storage>/mobotex/
 * <name>.mbtiles), the twin of the vector OfflineMapFragment. Until the file is there it shows the
 * download toolbar, whose DownloadButton calls startDownload / refreshDownloadState here; then the
 * host's points are drawn as MapMarkers, and a tapped marker opens the host's info window.
 */
public class MapDownloadTarget extends Fragment {

    final String tag = "MapDownloadTarget";

    /**
     * Set in onAttach; it supplies mapItems, the map centre, the receiver registration and the
     * tracker passed to the download button.
     */
    SuperMapActivity activity;
    MyPreferencesManager preferences;
    public DownloadHelper downloadHelper;
    public InfoWindowHelper infoWindowHelper;
    public RelativeLayout infoLayout;
    /**
     * The marker drawn as selected; MapMarker sets it when tapped.
     */
    public MapMarker selectedOverlay;

    View rootView;
    RelativeLayout mapLayout;
    MapView mapView;
    LinearLayout downloadToolbar;
    ProgressBar progressBar;
    TextView progressValue;
    DownloadButton downloadButton;
    /**
     * The polling thread returned by DownloadHelper.showProgress, kept so that only one runs at a
     * time.
     */
    Thread progressThread;
    MarkerIconHelper iconHelper;

    final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // DownloadManager broadcasts completion of every download. Only the id stored for
            // RASTER_MAP triggers a refresh.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadHelper.getEnqueue(DownloadHelper.RASTER_MAP)) {
                refreshDownloadState();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a map screen: its point list and info window are used.
        this.activity = (SuperMapActivity) activity;
        preferences = new MyPreferencesManager(activity);
        downloadHelper = new DownloadHelper(activity);
        // These references are copied once at attach time, so the host must already have set
        // mapController and mapMainLayout.
        infoWindowHelper = this.activity.mapController;
        infoLayout = this.activity.mapMainLayout;
        iconHelper = new MarkerIconHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.map_raster_fragment, container, false);
        mapLayout = (RelativeLayout) rootView.findViewById(R.id.map_raster_fragment_maplayout);
        downloadToolbar = (LinearLayout) rootView.findViewById(R.id.map_raster_fragment_download_toolbar);
        progressBar = (ProgressBar) rootView.findViewById(R.id.map_raster_fragment_progressbar);
        progressValue = (TextView) rootView.findViewById(R.id.map_raster_fragment_progress_value);
        downloadButton = (DownloadButton) rootView.findViewById(R.id.map_raster_fragment_download);
        downloadButton.setBackGround(new ColorsManager(activity).getTitleColor());
        // rootView is assigned before this call because refreshDownloadState returns early while
        // it is null.
        refreshDownloadState();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause; the calls must stay paired, since
        // unregistering a receiver that is not registered throws. The refresh catches a download
        // that finished while the fragment was paused.
        activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        refreshDownloadState();
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(downloadReceiver);
        downloadHelper.downloading = false;
    }

    @Override
    public void onDestroyView() {
        // Dropping the MapView lets a later onCreateView build a fresh map in the new layout. The
        // selected marker belonged to the old map, so it is cleared too.
        if (mapView != null) {
            mapView.onDetach();
            mapView = null;
        }
        selectedOverlay = null;
        super.onDestroyView();
    }

    File getMapFile() {
        return new File(Environment.getExternalStorageDirectory() + "/mobotex/", DownloadRastrMapService.getRasterFileName(preferences));
    }

    float getMapSize() {
        float size = 0;
        try {
            // A stored value that is not a number leaves the size at 0.
            size = Float.parseFloat(preferences.loadStringPreferences("offline_map_file_size_mbtiles"));
        } catch (NumberFormatException e) {
        }
        return size;
    }

    /**
     * Pending, running or paused in DownloadManager.
     */
    boolean isDownloading() {
        DownloadManager.Query query = new DownloadManager.Query();
        // Looks up the id that DownloadHelper stored for the raster download. If DownloadManager
        // returns no row for that id, the result is false.
        query.setFilterById(downloadHelper.getEnqueue(DownloadHelper.RASTER_MAP));
        Cursor c = downloadHelper.getDownloadManager().query(query);
        boolean running = false;
        if (c != null) {
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Pending, running and paused all count as still downloading.
                running = status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED;
            }
            c.close();
        }
        return running;
    }

    public void startDownload() {
        Log.d(tag, "startDownload");
        downloadHelper.beginDownload(getMapSize(), DownloadRastrMapService.getRasterUrl(preferences),
                DownloadRastrMapService.getRasterFileName(preferences), DownloadHelper.RASTER_MAP, true);
        // The button switches to cancel at 0% straight away, without waiting for the first
        // progress poll.
        downloadButton.setTypeAndLabel("cancel", 0);
        showProgress();
    }

    private void showProgress() {
        // Skips starting a second polling thread while the earlier one is still alive.
        if (progressThread == null || !progressThread.isAlive()) {
            progressThread = downloadHelper.showProgress(progressBar, progressValue, downloadButton, DownloadHelper.RASTER_MAP);
        }
    }

    /**
     * Shows the map once the file is complete, else the toolbar with a download (or, while
     * loading, a cancel) button.
     */
    public void refreshDownloadState() {
        if (rootView == null) {
            return;
        }
        File file = getMapFile();
        boolean downloading = isDownloading();
        // A file that exists while its download is still active is incomplete, and a zero-length
        // file is ignored.
        if (file.exists() && file.length() > 0 && !downloading) {
            downloadToolbar.setVisibility(View.GONE);
            // The map is built once; later refreshes while it exists do nothing more.
            if (mapView == null) {
                createMap(file);
            }
            return;
        }
        downloadToolbar.setVisibility(View.VISIBLE);
        // Reached when the file is gone or a new download is active, so the old map is taken off
        // the layout and detached.
        if (mapView != null) {
            mapLayout.removeView(mapView);
            mapView.onDetach();
            mapView = null;
        }
        // The button is rebound on each refresh so it acts on the current file.
        downloadButton.setClickAction(activity, this, file, activity.easyTracker, false);
        if (downloading) {
            // Keeps the bar's current progress instead of resetting it to 0.
            downloadButton.setTypeAndLabel("cancel", progressBar.getProgress());
            showProgress();
        } else {
            downloadButton.setTypeAndLabel("startDownload", 0);
            progressBar.setProgress(0);
            progressValue.setText("0%");
        }
    }

    private void createMap(File file) {
        MBTilesFileArchive archive;
        try {
            // If the archive cannot be opened, mapView stays null, so the next
            // refreshDownloadState tries again.
            archive = MBTilesFileArchive.getDatabaseFileArchive(file);
        } catch (RuntimeException e) {
            Log.d(tag, "map file unreadable", e);
            return;
        }
        SimpleRegisterReceiver registerReceiver = new SimpleRegisterReceiver(activity);
        // Tiles come only from the archive, addressed like the MAPNIK source, and
        // setUseDataConnection(false) turns off network fetching.
        MapTileFileArchiveProvider archiveProvider = new MapTileFileArchiveProvider(registerReceiver,
                TileSourceFactory.MAPNIK, new IArchiveFile[] {archive});
        MapTileProviderArray provider = new MapTileProviderArray(TileSourceFactory.MAPNIK, registerReceiver,
                new MapTileModuleProviderBase[] {archiveProvider});
        // 256 is the tile size in pixels.
        mapView = new MapView(activity, 256, new DefaultResourceProxyImpl(activity), provider);
        mapView.setUseDataConnection(false);
        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(true);
        mapLayout.addView(mapView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        GeoPoint center = activity.computeAllPointsCenter();
        // The zoom level is carried in the altitude field of the centre point returned by
        // computeAllPointsCenter.
        mapView.getController().setZoom(center.getAltitude());
        mapView.getController().setCenter(center);
        addMarkers();
    }

    private void addMarkers() {
        // Points not loaded yet leave the map without markers.
        if (activity.mapItems == null) {
            return;
        }
        for (int i = 0; i < activity.mapItems.size(); i++) {
            // valueAt walks the SparseArray in key order. Rows without readable coordinates return
            // null and are skipped.
            MapMarker marker = createMarker(activity.mapItems.valueAt(i), false);
            if (marker != null) {
                mapView.getOverlays().add(marker);
            }
        }
        // Redraws the map so the newly added overlays appear.
        mapView.invalidate();
    }

    /**
     * A marker for one point row, or null without readable coordinates. A new selected marker
     * turns the one selected before back into a plain marker.
     */
    public MapMarker createMarker(HashMap<String, String> data, boolean selected) {
        GeoPoint position;
        try {
            // A missing coordinate (NullPointerException) or bad text (NumberFormatException) is a
            // RuntimeException, so both return null.
            position = new GeoPoint(Double.parseDouble(data.get("latitude")), Double.parseDouble(data.get("longitude")));
        } catch (RuntimeException e) {
            return null;
        }
        if (selected && selectedOverlay != null && mapView != null) {
            // A tapped marker is already off the map; only another one is drawn plain again.
            if (mapView.getOverlays().contains(selectedOverlay)) {
                selectedOverlay.remove(mapView);
                // The recursive call passes selected=false, so it never reaches this branch or
                // touches selectedOverlay. The plain marker reuses the old marker's row data.
                MapMarker plain = createMarker(selectedOverlay.data, false);
                if (plain != null) {
                    mapView.getOverlays().add(plain);
                }
            }
            selectedOverlay = null;
        }
        MapMarker marker = new MapMarker(mapView, data, this);
        marker.setPosition(position);
        // Selected markers use one fixed drawable; other markers get a per-row icon from
        // MarkerIconHelper.
        marker.setIcon(selected ? getResources().getDrawable(R.drawable.ic_point_selected) : iconHelper.getMarkerDrawable(data));
        return marker;
    }
}
