/*
 * Adapts a list of DailyTemps to rows. The row at each position is labelled with the date that
 * many days after today and shows the high and low in both Celsius and Fahrenheit. A view passed
 * back by the list is reused instead of inflated again.
 */
package com.beldario.appid1585.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1585.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeatherAdapter extends BaseAdapter {
	ArrayList<DailyTemps> temps;
	Context context;
	TextView dateView, maxView, minView;

	/**
	 * getView replaces this with a fresh instance for each row, so every row starts from the
	 * current day.
	 */
	Calendar calendar = Calendar.getInstance();
	
	public WeatherAdapter(Context context, ArrayList<DailyTemps> temps) {
		this.temps = temps;
		this.context = context;
	}

	@Override
	public int getCount() {
		return temps.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (view == null) {
			view = inflater.inflate(R.layout.weather_adapter_item, null);
		}

		DailyTemps temp = temps.get(position);

		dateView = (TextView) view.findViewById(R.id.weather_adapter_date);
		// Each row counts its offset from today
		calendar = Calendar.getInstance();
		// Adding days through DAY_OF_YEAR carries into the next month or year, so a row near month
		// end can show a date in the following month.
		calendar.add(Calendar.DAY_OF_YEAR, position);
		// Day and month names follow the device locale.
		String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		dateView.setText(day + ", " + String.valueOf(date) + " " + month);

		maxView = (TextView) view.findViewById(R.id.weather_adapter_max);
		// For a high of 25 this shows "25°C | 77°F".
		maxView.setText(temp.getMaxCelsius() + "°C | " + temp.getMaxFahrenheit() + "°F");

		minView = (TextView) view.findViewById(R.id.weather_adapter_min);
		minView.setText(temp.getMinCelsius() + "°C | " + temp.getMinFahrenheit() + "°F");
		
		return view;
	}
}
