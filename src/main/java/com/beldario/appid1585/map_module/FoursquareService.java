/*
 * Keeps this map's Foursquare points in the local markers database up to date, running on the
 * IntentService worker thread. It first checks that the last successful sync is old enough and
 * that the stored database version is at least 7. It then queries the Foursquare venue search
 * around either the requested point or the map centre, and deletes the map's existing Foursquare
 * rows. Up to 50 venues are written back, each inserted or merged into a marker within 150 m. The
 * outcome is reported by broadcasting SYNC_COMPLETE or SYNC_ERROR, and only a completed run stores
 * a new timestamp.
 */
package com.beldario.appid1585.map_module;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.database.VersionTable;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Сервис синхронизации данных с Foursquare
 *
 */
public class FoursquareService extends IntentService {

    final String logTag = "FoursquareService";


    public FoursquareService() {
        super("FoursquareService");
    }

    /**
     * Метод поиска маркера, находящегося ближе 150 метров от текущей точки
     * @return id найденного маркера или -1
     */
    private int findMarkerIdNear(float latitude, float longtitude, MarkersTable markersTable, String mapId) {
        Location location1 = new Location("point A");
        location1.setLatitude(latitude);
        location1.setLongitude(longtitude);
        SparseArray<HashMap<String, String>> data = markersTable.select(
                new String[]{"latitude", "longitude", "id"},
                "map_id=?",
                new String[]{mapId});

        for (int i=0; i< data.size(); i++) {
            HashMap<String, String> map = data.get(i);
            Location location2 = new Location("point B");
            location2.setLatitude(Float.parseFloat(map.get("latitude")));
            location2.setLongitude(Float.parseFloat(map.get("longitude")));
            // distanceTo gives metres, so 150 means 150 m; for example, two points 0.001 degrees
            // of latitude apart are about 111 m apart and match.
            float distance = location1.distanceTo(location2);
            if (distance < 150)
                return Integer.parseInt(map.get("id"));
        }
        return -1;
    }

    /**
     * запуск отправки сообщения об ошибке
     */
    private void notifySyncError() {
        // Sent for every failed or skipped run, including the case where the sync is not yet due.
        sendBroadcast(new Intent("com.beldario.SYNC_ERROR"));
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        MyPreferencesManager pm = new MyPreferencesManager(this);

        String mapId = intent.getStringExtra("mapId");
        // Both centre preferences must hold parseable numbers, or Double.valueOf throws before any
        // check runs.
        Double latitude_center = Double.valueOf(pm.loadStringPreferences("latitude_center"));
        Double longitude_center = Double.valueOf(pm.loadStringPreferences("longitude_center"));

        // A caller with no location fix sends no extras, so the point becomes 0,0. That point is
        // normally over 300 km from the map centre, so the search falls back to the centre.
        double latitude =  intent.getDoubleExtra("latitude", 0);
        double longitude =  intent.getDoubleExtra("longitude", 0);

        // Keyed per map id, so each map has its own sync clock; 0 means that map has never
        // completed a sync.
        long foursquareUpdateTime = pm.loadLongPreferences("foursquare_update_time_" + mapId);
        long currentTime = System.currentTimeMillis();

        Log.d(logTag, "savedTime= " + foursquareUpdateTime);
        Log.d(logTag, "currentTime= " + currentTime);

        long delay = currentTime - foursquareUpdateTime;


        // The delay is in milliseconds: 600,000,000 ms is about 6.9 days, so a map synced less
        // than about a week ago is skipped.
        if (foursquareUpdateTime == 0 || delay >= 600000000L) {

            VersionTable dbVersion = new VersionTable(this, new Settings().getDbFileName(this));
            int version = 0;
            if (dbVersion.isTableExists()) {
                SparseArray<HashMap<String, String>> dbVersionData = dbVersion.select(new String[]{"sqlite"});
                if (dbVersionData != null && dbVersionData.size() != 0) {
                    String prevVersionStr = dbVersionData.get(0).get("sqlite");
                    // Integer.valueOf throws on a non-numeric value; a missing table or empty
                    // result leaves version at 0, which then fails the check below.
                    version = Integer.valueOf(prevVersionStr);
                }
            }
            dbVersion.closeDatabase();

            //если версия БД меньше требуемой, синхронизация с foursquare не производится
            if (version < 7) {
                notifySyncError();
                return;
            }


            Location point1 = new Location("A point");
            point1.setLatitude(latitude_center);
            point1.setLongitude(longitude_center);
            Location point2 = new Location("B point");
            point2.setLatitude(latitude);
            point2.setLongitude(longitude);
            float distance = point1.distanceTo(point2);
            //если точка на карте ближе 300 км к центру карты, берут данные вокруг нее, иначе вокруг центра карты
            if (!(distance < 300000)) {
                longitude = longitude_center;
                latitude = latitude_center;
            }





            DefaultHttpClient httpClient = new DefaultHttpClient();

            String url = "https://api.foursquare.com/v2/venues/search?" +
                    "client_id=YOUR_FOURSQUARE_CLIENT_ID" +
                    "&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET" +
                    "&v=20150112&ll=" + latitude + "," + longitude + "&categoryId=4bf58dd8d48988d1fd941735";

            HttpGet request = new HttpGet(url);
            // The client_secret value is masked before logging, so the logged URL differs from the
            // one requested.
            Log.d(logTag, "parse url= " + url.replaceAll("client_secret=[^&]*", "client_secret=***"));

            try {
                HttpResponse response = httpClient.execute(request);
                HttpEntity entity = response.getEntity();
                // BufferedHttpEntity holds the whole response body in memory before it is read
                // line by line.
                BufferedHttpEntity buf = new BufferedHttpEntity(entity);
                InputStream source = buf.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(source));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    builder.append(line + "\n");

                source.close();
                String data = builder.toString();

                org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
                JSONObject json = (JSONObject) parser.parse(data);
                // These early returns send no broadcast and keep the old timestamp, so the next
                // intent tries again.
                if (json == null)
                    return;
                JSONObject map = (JSONObject) json.get("response");
                if (map == null)
                    return;
                JSONArray list = (JSONArray) map.get("venues");
                if (list == null)
                   return;

                MarkersTable db = new MarkersTable(this, new Settings().getDbFileName(this));

                //сперва удаляем все точки от foursquare
                int deletedCount = db.delete("author=? AND map_id=?",
                        new String[]{"Foursquare", mapId});
                Log.d(logTag, "Удалено маркеров= " + deletedCount);

                //и загружаем новые данные
                int iterationCount = list.size();
                // At most 50 venues are stored per sync; a list of 80 writes only the first 50.
                if (list.size() >= 50)
                    iterationCount = 50;

                for (int i = 0; i < iterationCount; i++) {
                    //получаем место
                    JSONObject item = (JSONObject) list.get(i);
                    if (item == null)
                        continue;

                    JSONObject locationJson = (JSONObject) item.get("location");
                    // A venue without location, contact or name stops the whole sync. The rows
                    // written so far stay, and the timestamp is not saved.
                    if (locationJson == null) {
                        db.closeDatabase();
                        notifySyncError();
                        return;
                    }

                    float lat = Float.parseFloat(locationJson.get("lat").toString());
                    float lon = Float.parseFloat(locationJson.get("lng").toString());
                    // The Foursquare rows were just deleted, so a match here is another marker of
                    // this map within 150 m, or a venue inserted earlier in this loop.
                    int id = findMarkerIdNear(lat, lon, db, mapId);
                    JSONObject contact = (JSONObject) item.get("contact");
                    if (contact == null) {
                        db.closeDatabase();
                        notifySyncError();
                        return;
                    }

                    ContentValues values = new ContentValues();

                    values.put("icon_url", "");
                    if (item.get("name") != null)
                        values.put("name", item.get("name").toString());
                    else {
                        db.closeDatabase();
                        notifySyncError();
                        return;
                    }
                    values.put("latitude", lat);
                    values.put("longitude", lon);
                    values.put("more_info_url", "");
                    values.put("description", "");
                    values.put("descriptionUrl", "");
                    values.put("descriptionAuthor", "");
                    values.put("favorite", false);
                    values.put("map_name", "");
                    values.put("map_id", mapId);
                    values.put("recommended", false);
                    values.put("user_point", false);
                    values.put("server_id", item.get("id").toString());

                    if (locationJson.get("country") != null)
                        values.put("country", locationJson.get("country").toString());

                    if (locationJson.get("city") != null)
                        values.put("city", locationJson.get("city").toString());

                    values.put("tel", "");

                    if (contact.get("formattedPhone") != null)
                        values.put("tel_ext", contact.get("formattedPhone").toString());

                    if (item.get("url") != null)
                        values.put("website", item.get("url").toString());
                    else
                        values.put("website", "");

                    values.put("opening_hours", "");
                    values.put("email", "");

                    if (locationJson.get("address") != null)
                        values.put("address", locationJson.get("address").toString());

                    values.put("gallery", "");
                    values.put("gallery_author", "");
                    values.put("author", "Foursquare");
                    values.put("ratingPlus", 0);
                    values.put("ratingMinus", 0);

                    //если элемент уже есть в базе, обновляем, если нет - добавляем
                    if (id == -1)
                        db.insert(values);
                    else
                        db.update(values, "id=?", new String[]{String.valueOf(id)});
                }

                db.closeDatabase();

                //сохранаяем время удачной загрузки
                pm.saveLongPreferences("foursquare_update_time_" + mapId, currentTime);

                sendBroadcast(new Intent("com.beldario.SYNC_COMPLETE"));


            } catch (ClientProtocolException e) {
                notifySyncError();
                return;
            } catch (IOException e) {
                notifySyncError();
                return;
            } catch (org.json.simple.parser.ParseException e) {
                notifySyncError();
                return;
            }

        } else {
            notifySyncError();
        }
    }
}
