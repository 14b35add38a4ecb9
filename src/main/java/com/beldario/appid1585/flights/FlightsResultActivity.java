/*
 * Polls the results of one flight search and shows them as a price-sorted list. onCreate inflates
 * the layout into the drawer, binds a FlightsResultAdapter to the shared results, dateIds and
 * airportIds, and sends the first request. Each reply is flattened into parallel meta and proposal
 * lists and passed to updateResults; RoboSpice replies arrive through showResults and MyTaskGet
 * replies through showFlights. updateResults redraws the rows and posts the next request through
 * the handler until the search ends or the request cap is reached. The destroyed flag and
 * removeCallbacks in onDestroy keep late replies and pending posts from touching the screen once
 * it is gone.
 */
package com.beldario.appid1585.flights;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.network.FlightsGetResultContributor;
import com.beldario.appid1585.network.FlightsGetResultsRequest;
import com.beldario.appid1585.network.FlightsGetResultsService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of the search named by extra "search_id", cheapest first.
 *
 * GET http://api.travelpayouts.com/v1/flight_search_results?uuid=<search_id> returns everything
 * found so far as an array of chunks:
 * [{"search_id": "...",
 *   "meta": {"airports": {"LED": "Pulkovo"}, "airlines": {"SU": "Aeroflot"}},
 *   "proposals": [{"price": 5400, "currency": "rub",
 *                  "flights": [{"operating_carrier": "SU", "departure": "LED", "arrival": "SVO",
 *                               "departure_date": "2016-05-01", "departure_time": "10:35",
 *                               "arrival_time": "12:05", "duration": 90}]}]},
 *  {"search_id": "..."}]
 * "flights" lists the legs of the trip in order (up to six are shown, return legs included);
 * "duration" is in minutes. A chunk without "proposals" marks the search as finished; until then
 * the results are asked again every few seconds. Below Lollipop the request goes through
 * RoboSpice (FlightsGetResultsService), otherwise through MyTaskGet.
 */
public class FlightsResultActivity extends SubActivity {

    final String logTag = "FlightsResultActivity";
    static final String RESULTS_URL = "http://api.travelpayouts.com/v1/flight_search_results?uuid=";
    /**
     * Caps polling: with REQUEST_DELAY at 3000 ms, ten requests wait through nine delays, about 27
     * s plus the requests' own time.
     */
    static final int MAX_REQUESTS = 10;
    static final long REQUEST_DELAY = 3000L;

    /**
     * Requests go through it only below Lollipop; it is started in onCreate and asked to stop in
     * onDestroy.
     */
    protected SpiceManager spiceManager = new SpiceManager(FlightsGetResultsService.class);
    final Handler handler = new Handler();

    String searchId;
    /**
     * Incremented before each request, so the first call makes it 1; updateResults stops
     * rescheduling once it reaches MAX_REQUESTS.
     */
    int requestCount = 0;
    /**
     * Set in onDestroy; requestResults and updateResults check it so that a reply or delayed post
     * arriving later does nothing.
     */
    boolean destroyed = false;

    ListView listView;
    ProgressBar progressBar;
    TextView emptyText;
    FlightsResultAdapter adapter;

    /**
     * The current rows, replaced by a new list on every update rather than changed in place;
     * onResultsRequestFailed reads it to decide whether to show the error text.
     */
    ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
    /**
     * These two maps give each distinct departure date and airport name a small integer id that
     * rows carry instead of the text. They are cleared on every rebuild, so an id is only
     * meaningful for the current rows.
     */
    HashMap<String, Integer> dateIds = new HashMap<String, Integer>();
    HashMap<String, Integer> airportIds = new HashMap<String, Integer>();

    /**
     * Posted with a delay by updateResults and removed in onDestroy.
     */
    final Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            requestResults();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.flights_result, null, false);
        mDrawer.addView(contentView, 0);

        listView = (ListView) findViewById(R.id.flights_result_listview);
        progressBar = (ProgressBar) findViewById(R.id.flights_result_progress);
        emptyText = (TextView) findViewById(R.id.flights_result_empty);

        // The adapter receives the same map instances that buildRow fills, since they are only
        // ever cleared and never reassigned.
        adapter = new FlightsResultAdapter(this, results, dateIds, airportIds);
        listView.setAdapter(adapter);

        // If the extra is missing, searchId is null and the URL built in requestResults ends in
        // the text "null".
        searchId = getIntent().getStringExtra("search_id");
        spiceManager.start(this);
        requestResults();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Removing the pending post stops a queued requestResults; the flag set above covers
        // replies already in flight.
        handler.removeCallbacks(requestRunnable);
        super.onDestroy();
        spiceManager.shouldStop();
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.flights_title));
        }
    }

    final void requestResults() {
        if (destroyed) {
            return;
        }
        requestCount++;
        progressBar.setVisibility(View.VISIBLE);
        // Below Lollipop the request runs through RoboSpice with FlightsResultListener; otherwise
        // MyTaskGet loads RESULTS_URL with the search id appended.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            spiceManager.execute(new FlightsGetResultsRequest(searchId), new FlightsResultListener(this));
        } else {
            new MyTaskGet(this, "FlightsResultActivity").execute(RESULTS_URL + searchId);
        }
    }

    /**
     * Reply of MyTaskGet: the parsed array of chunks, or null after an error.
     */
    public void showFlights(Object result) {
        // Anything other than a JSON array, null included, counts as a failed request.
        if (!(result instanceof List)) {
            onResultsRequestFailed();
            return;
        }
        List<Object> metas = new ArrayList<Object>();
        List<Object> proposals = new ArrayList<Object>();
        // Entries that are not objects are skipped as a whole, so metas and proposals keep the
        // same length and index i of each comes from the same chunk.
        for (Object chunk : (List) result) {
            if (chunk instanceof Map) {
                metas.add(((Map) chunk).get("meta"));
                proposals.add(((Map) chunk).get("proposals"));
            }
        }
        updateResults(metas, proposals);
    }

    /**
     * Reply of FlightsGetResultsRequest.
     */
    final void showResults(FlightsGetResultContributor.List list) {
        if (list == null) {
            onResultsRequestFailed();
            return;
        }
        List<Object> metas = new ArrayList<Object>();
        List<Object> proposals = new ArrayList<Object>();
        for (FlightsGetResultContributor chunk : list) {
            // Null chunks are skipped for the same index alignment as in showFlights.
            if (chunk != null) {
                metas.add(chunk.meta);
                proposals.add(chunk.proposals);
            }
        }
        updateResults(metas, proposals);
    }

    final void onResultsRequestFailed() {
        Log.d(logTag, "results request failed");
        progressBar.setVisibility(View.GONE);
        // Rows from an earlier reply stay on screen, and the error text appears only when nothing
        // was ever shown. No further request is scheduled after a failure, so polling ends here.
        if (results.isEmpty()) {
            emptyText.setText(R.string.network_error);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the rows from all chunks, then asks again unless a chunk without proposals ended
     * the search.
     */
    private void updateResults(List<Object> metas, List<Object> proposals) {
        if (destroyed) {
            return;
        }
        // Every reply carries all chunks found so far, so the rows are rebuilt from nothing
        // instead of appended to.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // Clearing before buildRow restarts numbering, so the first date seen in this reply gets
        // id 0 again.
        dateIds.clear();
        airportIds.clear();
        boolean finished = false;
        for (int i = 0; i < proposals.size(); i++) {
            // A chunk whose proposals are missing or not an array sets finished, but the other
            // chunks of the same reply are still turned into rows.
            if (!(proposals.get(i) instanceof List)) {
                finished = true;
                continue;
            }
            // A chunk without a usable meta still yields rows; lookup then returns the raw codes.
            Map meta = metas.get(i) instanceof Map ? (Map) metas.get(i) : new HashMap();
            for (Object proposal : (List) proposals.get(i)) {
                if (proposal instanceof Map) {
                    rows.add(buildRow((Map) proposal, meta));
                }
            }
        }
        Collections.sort(rows, new PriceMapComparator(this, "price"));
        // Reassigned rather than cleared, so the list handed to the adapter earlier is left as it
        // was.
        results = rows;
        adapter.updateResults(rows);

        // Example: once requestCount is 10, no further post is made even if the search has not
        // finished, and the screen is finalised below.
        if (!finished && requestCount < MAX_REQUESTS) {
            handler.postDelayed(requestRunnable, REQUEST_DELAY);
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (rows.isEmpty()) {
            emptyText.setText(R.string.flights_nothing_found);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * One row in the form FlightsResultAdapter reads: dates and airport names are replaced by ids
     * of dateIds and airportIds.
     */
    private HashMap<String, String> buildRow(Map proposal, Map meta) {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("price", text(proposal.get("price")));
        row.put("currency", text(proposal.get("currency")));

        Object airports = meta.get("airports");
        Object airlines = meta.get("airlines");
        List flights = proposal.get("flights") instanceof List ? (List) proposal.get("flights") : new ArrayList();
        // At most six legs are stored, and hash_map_counter tells the adapter how many indexes to
        // read; an eight-leg proposal stores legs 0 to 5 with counter 6.
        int legs = Math.min(flights.size(), 6);
        row.put("hash_map_counter", String.valueOf(legs));
        for (int i = 0; i < legs; i++) {
            // A leg that is not an object leaves its indexed keys absent, yet it still counts in
            // hash_map_counter.
            if (!(flights.get(i) instanceof Map)) {
                continue;
            }
            Map flight = (Map) flights.get(i);
            row.put("operating_carrier_name_" + i, lookup(airlines, text(flight.get("operating_carrier"))));
            row.put("departure_date_" + i, id(dateIds, text(flight.get("departure_date"))));
            row.put("departure_" + i, text(flight.get("departure_time")));
            // Airport codes are turned into names through meta first and then into ids, so two
            // codes that resolve to the same name share one id.
            row.put("departure_name_" + i, id(airportIds, lookup(airports, text(flight.get("departure")))));
            row.put("arrival_" + i, text(flight.get("arrival_time")));
            row.put("arrival_name_" + i, id(airportIds, lookup(airports, text(flight.get("arrival")))));
            row.put("duration_" + i, text(flight.get("duration")));
        }
        return row;
    }

    /**
     * Whole numbers lose the ".0" that Gson gives every number.
     */
    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            // Example: 5400.0 gives "5400", while 12.5 falls through to "12.5"; values that are
            // not numbers use their own toString.
            if (number == Math.rint(number)) {
                return String.valueOf((long) number);
            }
        }
        return value.toString();
    }

    /**
     * Name for a code from a meta dictionary; the code itself when it is not there.
     */
    private static String lookup(Object dictionary, String code) {
        // A code missing from the dictionary, or a dictionary that is not a map, returns the code
        // itself; "LED" stays "LED" without a meta entry.
        if (dictionary instanceof Map && ((Map) dictionary).get(code) != null) {
            return ((Map) dictionary).get(code).toString();
        }
        return code;
    }

    private static String id(HashMap<String, Integer> ids, String value) {
        // Ids are handed out in order of first appearance using the map size before insertion: the
        // first new value gets 0, the next 1, and a repeated value gets its earlier id.
        Integer id = ids.get(value);
        if (id == null) {
            id = ids.size();
            ids.put(value, id);
        }
        return String.valueOf(id);
    }
}
