/*
 * Gives Retrofit's URL-connection client its connections from an OkHttp client. By default that
 * client has six-second connect and read timeouts. Each request's URL string is turned into a URL
 * and opened through the factory built in the constructor.
 */
package com.beldario.appid1585.flights;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

/**
 * Connections are opened through the wrapped OkUrlFactory instance instead of URL.openConnection.
 */
public class FlightsHttpClient extends UrlConnectionClient {

    private final OkUrlFactory appid1585ApiClient;

    public FlightsHttpClient() {
        this(createDefaultClientConfig());
    }

    public FlightsHttpClient(OkHttpClient client) {
        appid1585ApiClient = new OkUrlFactory(client);
    }

    private static OkHttpClient createDefaultClientConfig() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(6000L, TimeUnit.MILLISECONDS); // 6 second timeouts
        client.setReadTimeout(6000L, TimeUnit.MILLISECONDS);

        return client;

    }

    /*
     * Retrofit calls this method with the request
     */
    @Override
    protected HttpURLConnection openConnection(Request request) {
        try {
            // A malformed URL or a failure to open goes up unchanged through rethrow, without
            // being wrapped.
            return appid1585ApiClient.open(new URL(request.getUrl()));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // Because of erasure the cast is unchecked, so a checked exception leaves with no throws
        // clause. The RuntimeException return type only lets callers write "throw rethrow(e)".
        throw (T) throwable;
    }

}
