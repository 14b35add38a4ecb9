/*
 * Turns a Bing Locations JSON string into GeocodeResult objects. It walks
 * resourceSets[0].resources and, for each resource, copies its name and, when available, its point
 * coordinates. Null or empty input and malformed JSON yield null. Well-formed JSON that lacks the
 * expected arrays yields an empty list.
 */
package com.beldario.appid1585.network.address_search;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.beldario.appid1585.map_module.GeocodeResult;

import java.util.ArrayList;

public final class  BingResultParser {
    final String LOG_TAG = "BingRequestListener";


    public ArrayList<GeocodeResult> parseBingAddress(String jsonString){
        ArrayList<GeocodeResult> geoList = null;

        // Null and empty input both return null, unlike valid JSON with no resources, which
        // returns an empty list.
        if ((jsonString!=null) && !jsonString.equals("")) {
            // The list is allocated before parsing, so later structural misses return an empty
            // list rather than null.
            geoList = new ArrayList<>();


            // Parse json
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement;
            JsonObject json;
            try {
                jsonElement = jsonParser.parse(jsonString);
            } catch (JsonSyntaxException e) {
                // A syntax error is reported as null, the same as missing input.
                return null;
            }

            // Make sure we got a JsonObject
            json = jsonElement.getAsJsonObject();
            if (json!=null) {
                Log.d(LOG_TAG, "json= " + json);
                // Проходимся по всем элементам
                JsonArray jsonResourceSetsArray = json.getAsJsonArray("resourceSets");
                // Only the first resource set is read; any further sets are ignored.
                if (jsonResourceSetsArray!=null && jsonResourceSetsArray.size()>0) {
                    JsonElement jsonResourceSet = jsonResourceSetsArray.get(0);
                    JsonObject jsonResourceSetObject = jsonResourceSet.getAsJsonObject();
                    if (jsonResourceSetObject!=null) {
                        JsonArray jsonResourcesArray = jsonResourceSetObject.getAsJsonArray("resources");
                        if (jsonResourcesArray!=null && jsonResourcesArray.size()>0) {

                            // This replaces the earlier empty list.
                            geoList = new ArrayList<>();
                            for (int i=0;i<jsonResourcesArray.size();i++) {
                                // One result is added per resource, whether or not coordinates
                                // were found.
                                GeocodeResult geoObject = new GeocodeResult();

                                JsonElement jsonResource = jsonResourcesArray.get(i);
                                JsonObject jsonResourceObject = jsonResource.getAsJsonObject();


                                // Название
                                String address = jsonResourceObject.get("name").getAsString();
                                geoObject.setName(address);

                                // Координаты
                                JsonObject jsonPointObject = jsonResourceObject.getAsJsonObject("point");
                                // Without a point, or with fewer than two coordinates, the
                                // latitude and longitude setters are never called.
                                if (jsonPointObject!=null) {
                                    JsonArray jsonCoordinatesArray = jsonPointObject.getAsJsonArray("coordinates");
                                    if (jsonCoordinatesArray!=null && jsonCoordinatesArray.size()>1) {
                                        // Index 0 is read as latitude and index 1 as longitude:
                                        // [55.75, 37.62] gives latitude 55.75 and longitude 37.62.
                                        double latitude = jsonCoordinatesArray.get(0).getAsDouble();
                                        double longitude = jsonCoordinatesArray.get(1).getAsDouble();

                                        // Сохраняем
                                        geoObject.setLatitude(latitude);
                                        geoObject.setLongitude(longitude);
                                    }
                                }


                                // Добавляем геообъект в коллекцию
                                geoList.add(geoObject);
                            }
                        }
                    }
                }
            }
        }
        return geoList;
    }

}
