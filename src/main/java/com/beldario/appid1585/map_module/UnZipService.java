package com.beldario.appid1585.map_module;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.helper.UnZipHelper;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips the downloaded offline map when no map screen is there to do it (MapForgeDownloadReceiver).
 * Extra "mapFileName" is the map name without ".zip"; the archive <external storage>/mobotex/
 * <name>.zip is extracted next to itself, entry by entry through UnZipHelper, and deleted once
 * every entry is out. A map screen opened later finds the map in its onResume.
 */
public class UnZipService extends IntentService {

    final String logTag = "UnZipService";

    public UnZipService() {
        super("UnZipService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String mapFileName = intent == null ? null : intent.getStringExtra("mapFileName");
        if (mapFileName == null || mapFileName.equals("")) {
            return;
        }
        File zipFile = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName + ".zip");
        Log.d(logTag, "unzip " + zipFile + " exists= " + zipFile.exists());
        if (!zipFile.exists()) {
            return;
        }

        String label = "unzip through service finished";
        try {
            ZipFile zf = new ZipFile(zipFile);
            try {
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while (entries.hasMoreElements()) {
                    UnZipHelper.unzipEntry(zf, entries.nextElement(), zipFile.getParent());
                }
            } finally {
                zf.close();
            }
            // Kept on any error, so the map screen can try again.
            zipFile.delete();
        } catch (IOException e) {
            Log.d(logTag, "IOException", e);
            label = "unzip through service failed";
        } catch (RuntimeException e) {
            Log.d(logTag, "RuntimeException", e);
            label = "unzip through service failed";
        }
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("map", "vector", label, null).build());
    }
}
