/*
 * Turns a Yandex geocoder JSON string into GeocodeResult objects by walking
 * response.GeoObjectCollection.featureMember. For each member's GeoObject, it takes the name from
 * metaDataProperty.GeocoderMetaData.text. It takes the position from Point.pos, a space-separated
 * string with longitude first, split by hand. Null or empty input and malformed JSON yield null. A
 * reply without that path yields an empty list, and unparsable coordinates fall back to 0.0.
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

public class YandexResultParser {
    /**
     * This tag is used for the debug logs of the parsed JSON and the split coordinate strings.
     */
    final String LOG_TAG = "YandexResultParser";

    public ArrayList<GeocodeResult> parseYandexAddress(String jsonString){
        ArrayList<GeocodeResult> geoList = null;

        // Null and empty input both return null, while valid JSON missing the path returns an
        // empty list.
        if ((jsonString!=null) && !jsonString.equals("")) {
            // The list is allocated before parsing, so each later missing level leaves an empty
            // list instead of null.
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
                JsonObject jsonResponse = json.getAsJsonObject("response");
                // Each level of response, GeoObjectCollection and featureMember is checked in
                // turn; a missing level ends parsing with the empty list.
                if (jsonResponse!=null) {
                    JsonObject jsonGeoObjectCollection = jsonResponse.getAsJsonObject("GeoObjectCollection");
                    if (jsonGeoObjectCollection!=null) {
                        JsonArray featureMemberArray =jsonGeoObjectCollection.getAsJsonArray("featureMember");
                        if (featureMemberArray!=null) {
                            // This replaces the earlier empty list; count fixes the loop bound to
                            // the array size.
                            geoList = new ArrayList<>();
                            int count = featureMemberArray.size();
                            for (int i=0; i<count; ++i) {
                                JsonObject jsonFeatureMember = featureMemberArray.get(i).getAsJsonObject();
                                if (jsonFeatureMember!=null) {
                                    JsonObject jsonGeoObject = jsonFeatureMember.get("GeoObject").getAsJsonObject();
                                    if (jsonGeoObject!=null) {

                                        // This result is added after the name and point steps,
                                        // even if neither set anything.
                                        GeocodeResult geoObject = new GeocodeResult();

                                        // Название
                                        JsonObject jsonMetaDataProperty = jsonGeoObject.get("metaDataProperty").getAsJsonObject();
                                        // The name is optional: if metadata is absent, setName is
                                        // never called.
                                        if (jsonMetaDataProperty!=null) {
                                            JsonObject jsonGeocoderMetaData = jsonMetaDataProperty.get("GeocoderMetaData").getAsJsonObject();
                                            if (jsonGeocoderMetaData!=null) {
                                                String address = jsonGeocoderMetaData.get("text").getAsString();
                                                geoObject.setName(address);
                                            }
                                        }


                                        // Координаты
                                        JsonObject jsonPoint = jsonGeoObject.getAsJsonObject("Point");
                                        // Without a Point, neither coordinate setter runs for this
                                        // result.
                                        if (jsonPoint!=null) {
                                            String jsonCoordinates = jsonPoint.get("pos").getAsString();
                                            if (jsonCoordinates!=null) {

                                                String LongitudeString="";
                                                String LatitudeString="";
                                                boolean isSpaceFound  = false;
                                                // The loop splits at the first space: "37.62 55.75"
                                                // gives longitude "37.62" and latitude "55.75".
                                                // Every space is skipped, so with "a b c" the
                                                // latitude text becomes "bc".
                                                for (int j=0;j<jsonCoordinates.length(); j++) {
                                                    char c = jsonCoordinates.charAt(j);
                                                    if (c==' ') {
                                                        isSpaceFound = true;
                                                        continue;
                                                    } else if (!isSpaceFound) {
                                                        LongitudeString  = LongitudeString + c;
                                                    } else {
                                                        LatitudeString = LatitudeString+ c;
                                                    }
                                                }

                                                Log.d(LOG_TAG, "longitudeString= " + LongitudeString);
                                                Log.d(LOG_TAG, "latitudeString= " + LatitudeString);

                                                // If parsing fails, the value stays at 0.0: "abc
                                                // 55.75" stores longitude 0.0 and latitude 55.75.
                                                double dLatitude = 0.0;
                                                try {
                                                    dLatitude = Double.parseDouble(LatitudeString);
                                                } catch(NumberFormatException  e) {

                                                }
                                                double dLongitude = 0.0;
                                                try {
                                                    dLongitude = Double.parseDouble(LongitudeString);
                                                } catch(NumberFormatException  e) {

                                                }

                                                // Сохраняем
                                                geoObject.setLatitude(dLatitude);
                                                // Both setters run even after a parse failure, so a
                                                // bad pos stores 0.0 rather than leaving the fields
                                                // unset.
                                                geoObject.setLongitude(dLongitude);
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

            }
        }

        return geoList;
    }
}
