/*
 * Builds a flight search request as nested sorted maps, signs it with an MD5 hash of its values
 * and hands it as JSON to FlightsRequestTask. requestFlights fills the top-level fields, the
 * passenger counts and one or two route segments. It then walks the sorted keys to collect the
 * values that make up the signature string. The context supplies the economy label used to pick
 * the trip class, and it is passed on with the progress bar.
 */
package com.beldario.appid1585.flights;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.beldario.appid1585.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FlightsRequestSigner {

    final String logTag = "FlightsHelper";

    String userIp;

    Context context;

    public FlightsRequestSigner(Context context, String userIp) {
        this.context = context;
        this.userIp = userIp;
    }

    /**
     * Returns the MD5 of s as 32 lowercase hex digits. BigInteger drops leading zeros, so a digest
     * whose first byte is 0x0a yields 31 digits and the loop pads it back to 32.
     */
    private String md5(String s) {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        digest.update(s.getBytes(), 0, s.length());
        String md5 = new BigInteger(1, digest.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    protected void requestFlights(String originIata, String destinationIata, String departureDate, String returnDate, String flightsClass, String adults, String children, String infants, ProgressBar progressBar) {
        // TreeMap keeps its keys sorted, which fixes the order in which values are read for the
        // signature: host, locale, marker, passengers, segments, trip_class, user_ip.
        Map<String,Object> request = new TreeMap<String,Object>();
        request.put("marker", "YOUR_MARKER");
        request.put("host", "partner-site.example");
        request.put("user_ip", userIp); // User IP
        request.put("locale", Locale.getDefault().getLanguage()); // Language code


        String tripClass;
        // Any class label other than the economy string, an empty one included, is sent as C.
        if (flightsClass.equals(context.getResources().getString(R.string.economy))) {
            tripClass = "Y";
        } else {
            tripClass = "C";
        }

        request.put("trip_class", tripClass);

        // Amount of passengers on flight
        Map<String,Object> passengers = new TreeMap<String,Object>();
        passengers.put("adults", adults);
        passengers.put("children", children);
        passengers.put("infants", infants);
        request.put("passengers", passengers);

        // Desired route
        ArrayList<Map<String,Object>> segments = new ArrayList<Map<String,Object>>();

        // Departing trip
        Map<String,Object> tripDeparture = new TreeMap<String,Object>();
        tripDeparture.put("origin", originIata);
        tripDeparture.put("destination", destinationIata);
        tripDeparture.put("date", departureDate);
        segments.add(tripDeparture);

        // Add a return trip if there is a return date
        if (returnDate != null) {
            Map<String,Object> tripReturn = new TreeMap<String,Object>();
            tripReturn.put("origin", destinationIata);
            tripReturn.put("destination", originIata);
            tripReturn.put("date", returnDate);
            segments.add(tripReturn);
        }

        request.put("segments", segments);

        Log.d(logTag, "request= " + request);

        // Values in sorted key order, nested maps flattened, for the signature
        ArrayList<String> requestValues = new ArrayList<String>();

        for (Map.Entry<String, Object> stringObjectEntry : request.entrySet()) {
            if (stringObjectEntry.getKey().equals("passengers")) {
                // Passenger counts come in key order adults, children, infants, and each segment's
                // values in the order date, destination, origin. These values must be Strings or
                // the cast throws.
                for (Map.Entry<String, Object> stringObjectEntryPassengers : passengers.entrySet()) {
                    requestValues.add((String) stringObjectEntryPassengers.getValue());
                }
            } else if (stringObjectEntry.getKey().equals("segments")) {
                for (int segmentsCounter = 0; segmentsCounter < segments.size(); segmentsCounter++) {
                    for (Map.Entry<String, Object> stringObjectEntrySegments : segments.get(segmentsCounter).entrySet()) {
                        requestValues.add((String) stringObjectEntrySegments.getValue());
                    }
                }
            } else {
                requestValues.add(stringObjectEntry.getValue().toString());
            }
        }

        // The token goes before the first value and each value is joined with colons, so the
        // values h, en, m give YOUR_API_TOKEN:h:en:m.
        String signatureFinish = "";
        for (String requestValue : requestValues) {
            if (signatureFinish.equals("")) {
                signatureFinish = "YOUR_API_TOKEN:" + requestValue;
            } else {
                signatureFinish = signatureFinish + ":" + requestValue;
            }
        }

        String md5Result = md5(signatureFinish);
        // The signature is added only after the values are gathered, so it is never part of its
        // own input.
        request.put("signature", md5Result);

        org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
        // json-simple's JSONObject is a HashMap, so the keys are not sent in sorted order. This
        // does not affect the hash, which is already computed.
        jsonObject.putAll(request);

        Log.d(logTag, "jsonObject= " + jsonObject);

        new FlightsRequestTask(context, logTag, jsonObject, progressBar).execute();
    }

}
