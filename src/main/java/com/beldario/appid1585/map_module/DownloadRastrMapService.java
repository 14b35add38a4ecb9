package com.beldario.appid1585.map_module;

import android.os.Handler;
import android.os.Looper;

import com.beldario.appid1585.helper.DownloadHelper;
import com.beldario.appid1585.helper.MyPreferencesManager;

/**
 * The raster twin of DownloadVectorMapService: downloads the guide's MBTiles map, named like the
 * vector map with ".mbtiles" for ".zip" (file <external storage>/mobotex/<name>.mbtiles, URL
 * pref "offline_map_url" likewise), under DownloadHelper's raster key. Nothing is unzipped; the
 * same messages are handled by DownloadRastrHandler.
 */
public class DownloadRastrMapService extends DownloadVectorMapService {

    static String getRasterFileName(MyPreferencesManager preferences) {
        return preferences.loadStringPreferences("offline_map_name").replaceAll(".zip", "") + ".mbtiles";
    }

    static String getRasterUrl(MyPreferencesManager preferences) {
        return preferences.loadStringPreferences("offline_map_url").replace(".zip", ".mbtiles");
    }

    @Override
    int getMapType() {
        return DownloadHelper.RASTER_MAP;
    }

    @Override
    Handler createHandler(Looper looper) {
        return new DownloadRastrHandler(this, looper);
    }

    @Override
    String getFileName() {
        return getRasterFileName(preferences);
    }

    @Override
    String getUrl() {
        return getRasterUrl(preferences);
    }

    @Override
    String getEnqueueKey() {
        return "download_helper_enqueue_raster";
    }
}
