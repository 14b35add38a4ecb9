/*
 * Builds a forecast list from two string arrays in the intent extras. It pairs the high and low at
 * each index into a DailyTemps and shows them through WeatherAdapter inside the drawer layout.
 */
package com.beldario.appid1585.weather;

import android.os.Bundle;
import android.widget.ListView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.SubActivity;

import java.util.ArrayList;

public class WeatherActivity extends SubActivity {
	ArrayList<DailyTemps> temps = new ArrayList<DailyTemps>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(getLayoutInflater().inflate(R.layout.weather, null, false), 0);

		String[] maxTemps= getIntent().getExtras().getStringArray("maxTemps");
		String[] minTemps= getIntent().getExtras().getStringArray("minTemps");

		if (!(maxTemps == null || minTemps == null)) {
			// The row count follows maxTemps, so minTemps needs at least as many entries. Nothing
			// is listed unless both arrays are present.
			for (int i = 0; i < maxTemps.length; i++) {
				DailyTemps dailyTemps = new DailyTemps(maxTemps[i], minTemps[i]);
				temps.add(dailyTemps);
			}
			ListView listView = (ListView) findViewById(R.id.listView);
			listView.setAdapter(new WeatherAdapter(WeatherActivity.this, temps));
		}
	}
	
	@Override
	public void setActionBarTitle() {
		
	}

}
