/*
 * Sends a flight search as a JSON POST and, when the reply names a non-empty "search_id", opens
 * FlightsResultActivity with it. onPreExecute shows the optional progress bar, and doInBackground
 * makes the blocking call, yielding the body only on a successful status. onPostExecute hides the
 * bar, extracts the id, and either starts the results screen or shows a network error toast. Every
 * failure ends in that same toast: an I/O error, a non-success status, an unparsable reply or a
 * reply without an id.
 */
package com.beldario.appid1585.flights;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beldario.appid1585.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Posts the signed search (see FlightsRequestSigner) as a JSON body to
 * POST http://api.travelpayouts.com/v1/flight_search. The reply names the search:
 * {"search_id": "0d3a5ef6-..."}; its results are then polled by FlightsResultActivity.
 */
public class FlightsRequestTask extends AsyncTask<Void, Void, String> {

    static final String SEARCH_URL = "http://api.travelpayouts.com/v1/flight_search";

    final Context context;
    final String logTag;
    final JSONObject json;
    final ProgressBar progressBar;

    public FlightsRequestTask(Context context, String logTag, JSONObject json, ProgressBar progressBar) {
        this.context = context;
        this.logTag = logTag;
        this.json = json;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        OkHttpClient client = new OkHttpClient();
        // Each call gets 6 s to connect and 6 s per read; a timeout surfaces as IOException and
        // ends in null.
        client.setConnectTimeout(6000L, TimeUnit.MILLISECONDS);
        client.setReadTimeout(6000L, TimeUnit.MILLISECONDS);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toJSONString());
        Request request = new Request.Builder().url(SEARCH_URL).post(body).build();
        try {
            Response response = client.newCall(request).execute();
            // The body is read before the status check so that an error body can be logged with
            // the code.
            String reply = response.body().string();
            if (response.isSuccessful()) {
                return reply;
            }
            Log.d(logTag, "search failed: " + response.code() + " " + reply);
        } catch (IOException e) {
            Log.d(logTag, "search failed: " + e);
        }
        // null tells onPostExecute that there is no usable reply.
        return null;
    }

    @Override
    protected void onPostExecute(String reply) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Object searchId = null;
        if (reply != null) {
            try {
                Object parsed = new JSONParser().parse(reply);
                // Only a top-level object can hold search_id; an array or a bare value leaves
                // searchId null.
                if (parsed instanceof Map) {
                    searchId = ((Map) parsed).get("search_id");
                }
            } catch (ParseException e) {
                Log.d(logTag, "wrong reply: " + reply);
            }
        }
        // A missing id and an empty one, e.g. {"search_id": ""}, are both treated like a network
        // failure.
        if (searchId == null || searchId.toString().equals("")) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, FlightsResultActivity.class);
        // The id is passed as text, the form FlightsResultActivity reads with getStringExtra.
        intent.putExtra("search_id", searchId.toString());
        context.startActivity(intent);
    }
}
