/*
 * Collects the flight search form, learns the user's IP and hands the search to
 * FlightsRequestSigner. onCreate fills both city spinners from the database and sets up the class
 * spinner, the date buttons and the Search button. It then starts the opening IP lookup, whose
 * reply goes to onStartIpInfoLoaded. onSearchClick validates the form; it searches at once when
 * userIp is known, otherwise it first runs the second lookup, whose reply in onIpInfoLoaded
 * triggers search. Both lookups share readIpInfo, the only place userIp is set.
 */
package com.beldario.appid1585.flights;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.FlightsCities;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.network.JsonSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.simple.SimpleTextRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Flight search form. Cities come from the airport table of the main database (name, code).
 *
 * The user's IP (needed to sign the search) and the nearest city come from
 * GET http://api.travelpayouts.com/whereami?locale=<language>, reply
 * {"ip": "203.0.113.7", "iata": "LED", "name": "Saint Petersburg"}.
 * It is asked on opening (primary request; MyTaskGet "FlightsSearchActivity_IP_START") to preselect
 * the origin, and again on Search while no IP is known (secondary request; "FlightsSearchActivity_IP").
 * Below Lollipop the two requests go through RoboSpice with retries, as RegionBindActivity does.
 * The search itself is sent by FlightsRequestSigner / FlightsRequestTask.
 */
public class FlightsSearchActivity extends SubActivity {

    final String logTag = "FlightsSearchActivity";
    static final String IP_URL = "http://api.travelpayouts.com/whereami?locale=";

    protected SpiceManager spiceManager = new SpiceManager(JsonSpiceService.class);
    FlightsSearchPrimaryListener primaryListener;
    FlightsSearchSecondaryListener secondaryListener;

    /**
     * Read by position: search and onStartIpInfoLoaded call get(i) with spinner positions from 0
     * to size - 1, so both spinners must list the cities in this order.
     */
    SparseArray<HashMap<String, String>> cities = new SparseArray<HashMap<String, String>>();
    Spinner originSpinner, destinationSpinner, classSpinner;
    Button departureButton, returnButton;
    EditText adultsText, childrenText, infantsText;
    ProgressBar progressBar;

    /**
     * Null until a date is picked; a null returnDate means a one-way trip.
     */
    String departureDate = null;
    String returnDate = null;
    /**
     * Set only by readIpInfo; while it is null the search cannot be sent.
     */
    String userIp = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.flights_search, null, false);
        mDrawer.addView(contentView, 0);

        originSpinner = (Spinner) findViewById(R.id.flights_search_origin);
        destinationSpinner = (Spinner) findViewById(R.id.flights_search_destination);
        classSpinner = (Spinner) findViewById(R.id.flights_search_class);
        departureButton = (Button) findViewById(R.id.flights_search_departure_date);
        returnButton = (Button) findViewById(R.id.flights_search_return_date);
        adultsText = (EditText) findViewById(R.id.flights_search_adults);
        childrenText = (EditText) findViewById(R.id.flights_search_children);
        infantsText = (EditText) findViewById(R.id.flights_search_infants);
        progressBar = (ProgressBar) findViewById(R.id.flights_search_progress);

        FlightsCities flightsCities = new FlightsCities(this, mainDbFileName);
        // Without the table the list stays empty, and onSearchClick refuses to search.
        if (flightsCities.isTableExists()) {
            cities = flightsCities.select(new String[]{"name", "code"}, "name ASC");
        }
        flightsCities.closeDatabase();
        originSpinner.setAdapter(new CityChooserAdapter(this, cities));
        destinationSpinner.setAdapter(new CityChooserAdapter(this, cities));
        // Origin starts at position 0 and destination at 1, so the default pair differs; with a
        // single city both stay on 0 and Search is refused.
        if (cities.size() > 1) {
            destinationSpinner.setSelection(1);
        }

        // The economy label is what FlightsRequestSigner compares with.
        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.economy), getString(R.string.flights_business)});
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classAdapter);

        departureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        // A long press makes the trip one way again.
        returnButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                returnDate = null;
                returnButton.setText(R.string.flights_return_date);
                return true;
            }
        });
        findViewById(R.id.flights_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });

        primaryListener = new FlightsSearchPrimaryListener(this);
        secondaryListener = new FlightsSearchSecondaryListener(this);
        spiceManager.start(this);

        // Both branches ask the same URL; this first reply only preselects the origin and may set
        // userIp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            requestPrimary();
        } else {
            new MyTaskGet(this, "FlightsSearchActivity_IP_START").execute(IP_URL + Locale.getDefault().getLanguage());
        }
    }

    @Override
    public void onDestroy() {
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

    /**
     * Dates are kept as yyyy-MM-dd, the form the search request takes.
     */
    final void pickDate(final boolean departure) {
        // The dialog opens on today's date each time, not on the date already chosen.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence month + 1: a picked month index of 4 is
                // stored as "05". Locale.US keeps the digits ASCII so that the text comparison in
                // onSearchClick works.
                String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                if (departure) {
                    departureDate = date;
                    departureButton.setText(date);
                } else {
                    returnDate = date;
                    returnButton.setText(date);
                }
            }
        };
        new DatePickerDialog(this, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private String readCount(EditText editText) {
        // Normalises the field to a plain integer string: " 2 " and "02" both give "2", and empty
        // or non-numeric text gives "0".
        String text = editText.getText().toString().trim();
        try {
            return String.valueOf(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    final void onSearchClick() {
        int origin = originSpinner.getSelectedItemPosition();
        int destination = destinationSpinner.getSelectedItemPosition();
        // Equal positions mean the same city was chosen for both ends.
        if (cities.size() == 0 || origin == destination) {
            Toast.makeText(this, R.string.flights_choose_cities, Toast.LENGTH_LONG).show();
            return;
        }
        // The yyyy-MM-dd form lets dates compare as text: a return before departure is rejected,
        // while a same-day return is allowed.
        if (departureDate == null || (returnDate != null && returnDate.compareTo(departureDate) < 0)) {
            Toast.makeText(this, R.string.flights_choose_dates, Toast.LENGTH_LONG).show();
            return;
        }
        // Only adults are required; children and infants may be 0.
        if (readCount(adultsText).equals("0")) {
            Toast.makeText(this, R.string.flights_choose_passengers, Toast.LENGTH_LONG).show();
            return;
        }

        // The form is valid here; the IP is fetched first only when the opening lookup did not
        // supply one.
        if (userIp != null) {
            search();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // With RoboSpice the bar is shown here and hidden in onIpInfoLoaded; MyTaskGet is
            // given the bar instead.
            progressBar.setVisibility(View.VISIBLE);
            requestSecondary();
        } else {
            new MyTaskGet(this, "FlightsSearchActivity_IP", progressBar).execute(IP_URL + Locale.getDefault().getLanguage());
        }
    }

    final void search() {
        // Spinner positions index cities directly, which relies on the adapters listing cities in
        // the same order as the array.
        String origin = cities.get(originSpinner.getSelectedItemPosition()).get("code");
        String destination = cities.get(destinationSpinner.getSelectedItemPosition()).get("code");
        // The class goes as its displayed label and the passenger counts as the strings from
        // readCount.
        new FlightsRequestSigner(this, userIp).requestFlights(origin, destination, departureDate, returnDate,
                (String) classSpinner.getSelectedItem(), readCount(adultsText), readCount(childrenText),
                readCount(infantsText), progressBar);
    }

    /**
     * Keeps the IP of the reply; returns its city code, or null.
     */
    private String readIpInfo(Object result) {
        // A missing or empty ip leaves any earlier userIp in place; iata is returned even when ip
        // is absent.
        if (result instanceof Map) {
            Object ip = ((Map) result).get("ip");
            if (ip != null && !ip.toString().equals("")) {
                userIp = ip.toString();
            }
            Object iata = ((Map) result).get("iata");
            return iata == null ? null : iata.toString();
        }
        return null;
    }

    final void requestPrimary() {
        spiceManager.execute(new SimpleTextRequest(IP_URL + Locale.getDefault().getLanguage()), primaryListener);
    }

    final void requestSecondary() {
        spiceManager.execute(new SimpleTextRequest(IP_URL + Locale.getDefault().getLanguage()), secondaryListener);
    }

    final void handlePrimaryResponse(Object result) {
        onStartIpInfoLoaded(result);
    }

    final void handleSecondaryResponse(Object result) {
        onIpInfoLoaded(result);
    }

    /**
     * Selects the user's city as origin when it is in the list.
     */
    public void onStartIpInfoLoaded(Object result) {
        String iata = readIpInfo(result);
        Log.d(logTag, "start ip info: " + userIp + ", " + iata);
        if (iata == null) {
            return;
        }
        // Matching ignores case, so "led" selects a city stored as "LED".
        for (int i = 0; i < cities.size(); i++) {
            if (iata.equalsIgnoreCase(cities.get(i).get("code"))) {
                originSpinner.setSelection(i);
                // If the destination now equals the origin it is moved: to 1 when the origin is 0
                // and another city exists, otherwise to 0. So origin 3 with destination 3 moves
                // the destination to 0.
                if (destinationSpinner.getSelectedItemPosition() == i) {
                    destinationSpinner.setSelection(i == 0 && cities.size() > 1 ? 1 : 0);
                }
                break;
            }
        }
    }

    /**
     * The search waits for the IP; without one it cannot be signed.
     */
    public void onIpInfoLoaded(Object result) {
        readIpInfo(result);
        // The bar shown by onSearchClick is hidden before either outcome.
        progressBar.setVisibility(View.GONE);
        // If neither this reply nor an earlier one supplied an IP, the search is dropped with an
        // error, and the next Search press asks again.
        if (userIp != null) {
            search();
        } else {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
        }
    }
}
