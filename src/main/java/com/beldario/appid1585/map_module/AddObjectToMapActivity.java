/*
 * Form for adding a new object to the map. It reads a URL and coordinates from the launching
 * intent and starts a GET task for that URL. It fills the employee spinner with two fixed entries
 * and hands the send button to ObjectSendClickListener. That listener reads the package-visible
 * fields below at click time, so they must be set here before any click can happen.
 */
package com.beldario.appid1585.map_module;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ActivityInterface;
import com.beldario.appid1585.helper.MyActivity;
import com.beldario.appid1585.helper.MyTaskGet;

public class AddObjectToMapActivity extends MyActivity implements ActivityInterface {

    private final String tag = "AddObjectToMapActivity";
    EditText factNameEditText;
    EditText yurNameEditText;
    Spinner employeeSpinner;
    Double latitude, longitude;

    @Override
    public void downloadJSON() {
        // The "url" extra may be absent; the task is still built, but it is only executed when a
        // URL was supplied, so a missing extra means no download.
        String url = getIntent().getStringExtra("url");
        MyTaskGet json = new MyTaskGet(this, tag);
        if (url != null) {
            json.execute(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_object_data);

        // The action bar is hidden only on API 14 and later; on older devices it stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        }

        downloadJSON();

        // A missing extra defaults to 0, so the listener later sends "0.0" for that coordinate.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);

        factNameEditText = (EditText) findViewById(R.id.map_object_data_fact_name);
        yurNameEditText = (EditText) findViewById(R.id.map_object_data_yur_name);
        employeeSpinner = (Spinner) findViewById(R.id.map_object_data_employee);

        // The spinner always has these two entries, so getSelectedItem in the send listener has an
        // item to return.
        String[] employees = {"Иванов И.И.", "Петров П.П."};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, employees);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        employeeSpinner.setAdapter(adapter);

        Button send = (Button) findViewById(R.id.map_object_data_send);
        // The listener keeps this activity and reads the widgets and coordinates only when the
        // button is pressed.
        send.setOnClickListener(new ObjectSendClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }
}
