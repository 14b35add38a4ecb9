/*
 * Reads a Retrofit response body into a String through StringConverter and logs each step at debug
 * level. It returns null when the response or its body is null, or when conversion fails.
 */
package com.beldario.appid1585.network;

import android.util.Log;

import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

public class Helper {
    static final String LOG_TAG = "Network Helper";

    public String getMyBodyString(Response response) throws java.io.IOException {
        String body = null;

        if (response!=null) {
            Log.d(LOG_TAG, "response = " + response);
            // get body
            try {
                StringConverter  stringConverter = new StringConverter();
                Log.d(LOG_TAG, "stringConverter = " + stringConverter);
                TypedInput  typedInput = response.getBody();
                Log.d(LOG_TAG, "typedInput = " + typedInput);
                if (typedInput!=null) {
                    body  = stringConverter.fromBody(typedInput);
                    Log.d(LOG_TAG, "body = " + body);
                }
            } catch (ConversionException e) {
                // The conversion failure is swallowed, so callers get null, the same as for a
                // missing body; only IOException can propagate.
                Log.d(LOG_TAG, "ConversionException");
            }
        }

        return body;
    }


}
