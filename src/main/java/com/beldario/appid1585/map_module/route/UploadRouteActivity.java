/*
 * Lets the user publish this app's stored routes with a title and a description. The submit button
 * first requires every stored route, one per day, to have at least one point, then requires both
 * text fields to be filled; only then does it call submitRoute. submitRoute reads each route's
 * point server_ids sorted by my_order and packs them with the two texts into a JSON string. It
 * then posts that string as a form field from an AsyncTask. Every outcome (a validation failure, a
 * network error or success) ends in showMessage, whose OK button closes the screen.
 */
package com.beldario.appid1585.map_module.route;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.RouteTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.SubActivity;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Screen for uploading the created routes from the database to the server
 */
public class UploadRouteActivity extends SubActivity {

    Button submitButton;
    EditText titleInput, descriptionInput;
    final String tag = "UploadRouteActivity";
    /**
     * Message codes for showMessage. networkError equals the 1 that the upload path returns on
     * failure, but onPostExecute compares the literal values.
     */
    final int fieldsRequired = 0;
    final int networkError = 1;
    final int thankYou = 2;
    final int emptyDays = 3;
    /**
     * Limits route queries to this app when the schema version is above 1.
     */
    String appId = "";

    @Override
    public void setActionBarTitle() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        easyTracker.send(MapBuilder.createEvent("route activity", "upload", "loads", null).build());
        appId = new Settings().getAppId(this);

        View child = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.route_upload, null,false);
        // The form is inserted at index 0 of mDrawer.
        mDrawer.addView(child, 0);

        TextView ruDescription = (TextView)findViewById(R.id.route_upload_ru_description);
        // The extra description is shown only when the default locale's language is Russian.
        if (Locale.getDefault().getLanguage().equals("ru")) {
            ruDescription.setVisibility(View.VISIBLE);
        } else {
            ruDescription.setVisibility(View.GONE);
        }

        titleInput = (EditText)findViewById(R.id.route_upload_title);
        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Done on the keyboard hides it and consumes the action; other actions return
                // false, so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusView = getCurrentFocus();
                    if (focusView != null) {
                        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        descriptionInput = (EditText)findViewById(R.id.route_upload_description);
        descriptionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusView = getCurrentFocus();
                    if (focusView != null) {
                        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        submitButton = (Button)findViewById(R.id.route_upload);
        ColorsManager colorsManager = new ColorsManager(this);
        submitButton.setBackgroundColor(colorsManager.getTitleColor());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, so an empty day is reported before missing text.
                if (!allDaysHavePoints()) {
                    showMessage(emptyDays);

                } else if (isTitleEmpty()) {
                    showMessage(fieldsRequired);

                } else {
                    easyTracker.send(MapBuilder.createEvent("route activity", "upload",
                            "upload press = " + getPackageName(), null).build());
                    submitRoute();
                }
            }
        });
    }

    /**
     * Check if every day has at least one point
     */
    final boolean allDaysHavePoints() {
        // Stays false unless every route has been checked and has points.
        final Boolean[] result = {false};

        RouteTable routeTable = new RouteTable(this);
        SparseArray<HashMap<String, String>> array;
        if (routeTable.getVersion() > 1) {
            array = routeTable.select(new String[] {"id"}, "app_id=?", new String[] {appId});
        } else {
            array = routeTable.select(new String[] {"id"});
        }
        routeTable.closeDatabase();

        // Having no routes also gives false, so an empty route list is reported as having empty
        // days.
        if (array.size() > 0) {
            RoutePointsTable pointsTable = new RoutePointsTable(this);

            for (int i = 0; i < array.size(); i++) {
                String routeId = array.get(i).get("id");

                SparseArray<HashMap<String, String>> pointArray = pointsTable.select(new String[] {"id"},
                        "map_id=?", new String[] {routeId});

                // The first route with no points ends the scan; the points table is closed before
                // returning.
                if (pointArray.size() == 0) {
                    pointsTable.closeDatabase();
                    return result[0];
                }
            }
            pointsTable.closeDatabase();

            result[0] = true;
        }
        return result[0];
    }

    /**
     * Check if title or description is empty
     */
    final boolean isTitleEmpty() {
        // Either field being empty is enough; text made only of spaces does not count as empty.
        if (titleInput.getText().toString().equals("") ||
            descriptionInput.getText().toString().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Submit route on server
     */
    final void submitRoute() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("title", titleInput.getText().toString());
        map.put("description", descriptionInput.getText().toString());

        // One String[] per route, in the order RouteTable returns them, each holding that day's
        // point server_ids.
        final List<String[]> list = new ArrayList<String[]>();

        RouteTable routeTable = new RouteTable(this);
        SparseArray<HashMap<String, String>> array;
        if (routeTable.getVersion() > 1) {
            array = routeTable.select(new String[] {"id"}, "app_id=?", new String[] {appId});
        } else {
            array = routeTable.select(new String[] {"id"});
        }
        routeTable.closeDatabase();

        RoutePointsTable pointsTable = new RoutePointsTable(this);

        for (int i = 0; i < array.size(); i++) {
            String routeId = array.get(i).get("id");

            // Sorted by my_order so the points keep their order within the route.
            SparseArray<HashMap<String, String>> pointArray = pointsTable.select(new String[] {"server_id"},
                    "map_id=?", new String[] {routeId}, "my_order ASC");

            String[] pointStringArray = new String[pointArray.size()];

            for (int j = 0; j < pointArray.size(); j++) {
                pointStringArray[j] = pointArray.get(j).get("server_id");
            }

            list.add(pointStringArray);
        }
        map.put("points", list);
        pointsTable.closeDatabase();

        // Gson produces an object with title, description and points, where points is an array of
        // string arrays; for example, two days give [["5","9"],["7"]].
        final String json = new Gson().toJson(map);
        // The network call runs off the main thread, and onPostExecute shows the dialog back on
        // the UI thread.
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... arg) {
                try {
                    return uploadRoute(json);
                } catch (IOException e) {
                    // Any IOException, such as a missing connection, maps to code 1, the same as
                    // an HTTP error.
                    return 1;
                }
            }

            protected void onPostExecute(Integer result) {
                // Only 0 and 1 are checked, and uploadRoute returns no other value.
                if (result == 1) {
                    onUploadError();
                } else if (result == 0) {
                    onUploadSuccess();
                }
            }

        }.execute();
    }

    private int uploadRoute(String json) throws IOException{

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormEncodingBuilder()
                .add("json", json)
                .build();
        // The default locale's language is part of the request path.
        String url = "http://routes.example/gid/api/saveNewRouter/lang/"
                + Locale.getDefault().getLanguage()
                + "/appId/1585";

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // execute blocks until the response arrives, which is why this runs in doInBackground.
        Response response = client.newCall(request).execute();
        response.body();

        // isSuccessful is true for status codes 200 to 299; any other status is reported as a
        // network error.
        if (response.isSuccessful()) {
            return 0;
        } else {
            return 1;
        }
    }

    final void onUploadSuccess() {
        showMessage(thankYou);
    }

    final void onUploadError() {
        showMessage(networkError);
    }

    /**
     * Show message dialog; the screen closes on OK
     * @param messageId Code of the message
     */
    private void showMessage(int messageId) {
        // An unknown code leaves the message empty.
        String message = "";
        if (messageId == fieldsRequired) {
            message = getString(R.string.all_fields_required);
        } else if (messageId == thankYou) {
            message = getString(R.string.default_thank_you);
        } else if (messageId == networkError) {
            message = getString(R.string.network_error);
        } else if (messageId == emptyDays) {
            message = getString(R.string.route_has_empty_days);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(UploadRouteActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK finishes the activity for every message, including the validation messages.
                finish();
            }
        });
        builder.show();
    }
}
