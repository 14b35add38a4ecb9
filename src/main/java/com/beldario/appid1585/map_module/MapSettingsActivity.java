/*
 * Settings screen showing a ListView whose single row is the map-type string, rendered by
 * MapSettingsAdapter.
 */
package com.beldario.appid1585.map_module;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.SubActivity;

public class MapSettingsActivity extends SubActivity {


    @Override
    public void setActionBarTitle() {

    }

    final String logTag = "MapSettingsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(logTag, "onCreate");

        setContentView(R.layout.map_settings_activity);
        
        // The adapter receives one entry, so the list has exactly one row.
        String[] values = new String[] { 
        		getString(R.string.map_settings_type)
        };

        ListView listView = (ListView) findViewById(R.id.map_settings_lv);
        listView.setAdapter(new MapSettingsAdapter(this, values));
    }

}
