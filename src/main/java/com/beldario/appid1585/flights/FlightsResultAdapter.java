/*
 * Binds flight search results to list rows. Each result is a flat map holding a price, a currency,
 * a leg count and per-leg keys suffixed with the leg index. getView first stores the row's views
 * in fields, and the leg helper methods then pick from those fields by index, so the lookup must
 * come before any leg is written. The six leg blocks are hidden and then shown again for the legs
 * present. Date and airport ids in a result are turned back into text by searching dateIds and
 * airportIds for a matching value.
 */
package com.beldario.appid1585.flights;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlightsResultAdapter extends BaseAdapter{

	final String logTag = "FlightsResultAdapter";

	Context context;
	/**
	 * Each map is one result. updateResults replaces the list as a whole.
	 */
	ArrayList<HashMap<String, String>> results;
	
	/**
	 * A shared scratch calendar, set to each departure date before its day and month are read.
	 */
	Calendar calendar = Calendar.getInstance();
	/**
	 * These map date text and airport names to ids. Results carry only the id, and getView finds
	 * the key whose value matches it.
	 */
	HashMap<String, Integer> dateIds;
	HashMap<String, Integer> airportIds;
	
	TextView priceValueView;
	TextView titleView;

	int titleColor;

	public FlightsResultAdapter(Context context, ArrayList<HashMap<String, String>> results, HashMap<String, Integer> dateIds, HashMap<String, Integer> airportIds) {
		super();

		this.context = context;
		// The title colour is read once here and applied to every row's price view.
		this.titleColor = new ColorsManager(this.context).getTitleColor();
		this.results = results;
		this.dateIds = dateIds;
		this.airportIds = airportIds;

	} 
	
	/**
	 * These fields point at the views of whichever row getView is binding at the moment, and they
	 * are replaced on every call.
	 */
	TextView priceView;
	TextView departureDate1, departureDate2, departureDate3, departureDate4, departureDate5, departureDate6;
	TextView arrivalTime1, arrivalName1, arrivalTime2, arrivalName2, arrivalTime3, arrivalName3, arrivalTime4, arrivalName4, arrivalTime5, arrivalName5, arrivalTime6, arrivalName6;
	TextView departureTime1, departureTime2, departureTime3, departureTime4, departureTime5, departureTime6;

	TextView departureName1, departureName2, departureName3, departureName4, departureName5, departureName6;

	TextView duration1, duration2, duration3, duration4, duration5, duration6;

	LinearLayout block1, block2, block3, block4, block5, block6;
	
	/**
	 * Returns the departure date view for legs 0 to 5. Any other index, -1 included, falls back to
	 * the first leg's view. The other leg view helpers below follow the same rule.
	 */
	private TextView departureDateView(int leg) {
		TextView res = this.departureDate1;
		switch(leg) {
		case 0:
			res = this.departureDate1;
			break;
		case 1:
			res = this.departureDate2;
			break;
		case 2:
			res = this.departureDate3;
			break;
		case 3:
			res = this.departureDate4;
			break;
		case 4:
			res = this.departureDate5;
			break;
		case 5:
			res = this.departureDate6;
			break;
		}

		return res;
	}
	
	/**
	 * Turns a minute count into hours and zero-padded minutes: 135 gives 2:15 and 5 gives 0:05.
	 * Null, empty or non-numeric input gives 0:00.
	 */
	private String formatDuration(String duration) {
		String res = "0:00";
		
		if (duration != null && !duration.equals("")) {
			try {
				int durationInt = Integer.valueOf(duration);
				String minutesStr = String.valueOf(durationInt%60);
				
				if (minutesStr.length() == 1) {
					minutesStr = "0" + minutesStr;
				}
				
				res = (durationInt/60) + ":" + minutesStr;
				
			} catch (Exception e) {
				
				
			}
		}
		
		return res;
	}
	
	/**
	 * Rows are recycled, so without this a reused view would keep the blocks shown for an earlier
	 * result's legs.
	 */
	private void hideAllBlocks() {
		this.block1.setVisibility(View.GONE);
		this.block2.setVisibility(View.GONE);
		this.block3.setVisibility(View.GONE);
		this.block4.setVisibility(View.GONE);
		this.block5.setVisibility(View.GONE);
		this.block6.setVisibility(View.GONE);
	}
	
	private TextView departureTimeView(int leg) {
		TextView res = this.departureTime1;
		switch(leg) {
		case 0:
			res = this.departureTime1;
			break;
		case 1:
			res = this.departureTime2;
			break;
		case 2:
			res = this.departureTime3;
			break;
		case 3:
			res = this.departureTime4;
			break;
		case 4:
			res = this.departureTime5;
			break;
		case 5:
			res = this.departureTime6;
			break;
		}

		return res;
	}
	
	private TextView departureNameView(int leg) {
		TextView res = this.departureName1;
		switch(leg) {
		case 0:
			res = this.departureName1;
			break;
		case 1:
			res = this.departureName2;
			break;
		case 2:
			res = this.departureName3;
			break;
		case 3:
			res = this.departureName4;
			break;
		case 4:
			res = this.departureName5;
			break;
		case 5:
			res = this.departureName6;
			break;
		}

		return res;
	}
	
	private TextView arrivalTimeView(int leg) {
		TextView res = this.arrivalTime1;
		switch(leg) {
		case 0:
			res = this.arrivalTime1;
			break;
		case 1:
			res = this.arrivalTime2;
			break;
		case 2:
			res = this.arrivalTime3;
			break;
		case 3:
			res = this.arrivalTime4;
			break;
		case 4:
			res = this.arrivalTime5;
			break;
		case 5:
			res = this.arrivalTime6;
			break;
		}

		return res;
	}
	
	private TextView arrivalNameView(int leg) {
		TextView res = this.arrivalName1;
		switch(leg) {
		case 0:
			res = this.arrivalName1;
			break;
		case 1:
			res = this.arrivalName2;
			break;
		case 2:
			res = this.arrivalName3;
			break;
		case 3:
			res = this.arrivalName4;
			break;
		case 4:
			res = this.arrivalName5;
			break;
		case 5:
			res = this.arrivalName6;
			break;
		}

		return res;
	}
	
	private TextView durationView(int leg) {
		TextView res = this.duration1;
		switch(leg) {
		case 0:
			res = this.duration1;
			break;
		case 1:
			res = this.duration2;
			break;
		case 2:
			res = this.duration3;
			break;
		case 3:
			res = this.duration4;
			break;
		case 4:
			res = this.duration5;
			break;
		case 5:
			res = this.duration6;
			break;
		}

		return res;
	}
	
	/**
	 * Shows the block only for legs 0 to 5. Any other index changes nothing.
	 */
	private void showBlock(int leg) {
		
		switch(leg) {
		case 0:
			this.block1.setVisibility(View.VISIBLE);
			break;
		case 1:
			this.block2.setVisibility(View.VISIBLE);
			break;
		case 2:
			this.block3.setVisibility(View.VISIBLE);
			break;
		case 3:
			this.block4.setVisibility(View.VISIBLE);
			break;
		case 4:
			this.block5.setVisibility(View.VISIBLE);
			break;
		case 5:
			this.block6.setVisibility(View.VISIBLE);
			break;			
		}
		
	}
	
	/**
	 * A null list is ignored and the old results stay. Otherwise notifyDataSetChanged makes the
	 * list call getView again.
	 */
	protected void updateResults(ArrayList<HashMap<String, String>> results) {

		if (results != null) {
			this.results = results;
			notifyDataSetChanged();
			Log.d(logTag, "new array size= " + this.results.size());

		}
	}

	@Override
	public int getCount() {
		return this.results.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A new row is inflated only when there is no recycled view. With attachToRoot set to
		// false, the list adds the row itself.
		if (convertView == null) {
			view = inflater.inflate(R.layout.flights_result_item, parent, false);
		} else {
			view = convertView;
		}
		
		// Every view is looked up again on each call, recycled rows included, because the fields
		// must point into the row now being bound.
		this.priceValueView = (TextView) view.findViewById(R.id.flights_result_item_price_value);
		
		this.titleView = (TextView) view.findViewById(R.id.flights_result_item_title);
		
		this.priceView = (TextView) view.findViewById(R.id.flights_result_item_price);
		this.priceView.setBackgroundColor(titleColor);

		this.departureDate1 = (TextView) view.findViewById(R.id.flights_result_item_departure_date_1);
		this.departureDate2 = (TextView) view.findViewById(R.id.flights_result_item_departure_date_2);
		this.departureDate3 = (TextView) view.findViewById(R.id.flights_result_item_departure_date_3);
		this.departureDate4 = (TextView) view.findViewById(R.id.flights_result_item_departure_date_4);
		this.departureDate5 = (TextView) view.findViewById(R.id.flights_result_item_departure_date_5);
		this.departureDate6 = (TextView) view.findViewById(R.id.flights_result_item_departure_date_6);
		
		this.arrivalTime1 = (TextView) view.findViewById(R.id.flights_result_item_arrival_time_1);
		this.arrivalTime2 = (TextView) view.findViewById(R.id.flights_result_item_arrival_time_2);
		this.arrivalTime3 = (TextView) view.findViewById(R.id.flights_result_item_arrival_time_3);
		this.arrivalTime4 = (TextView) view.findViewById(R.id.flights_result_item_arrival_time_4);
		this.arrivalTime5 = (TextView) view.findViewById(R.id.flights_result_item_arrival_time_5);
		this.arrivalTime6 = (TextView) view.findViewById(R.id.flights_result_item_arrival_time_6);
		
		this.arrivalName1 = (TextView) view.findViewById(R.id.flights_result_item_arrival_name_1);
		this.arrivalName2 = (TextView) view.findViewById(R.id.flights_result_item_arrival_name_2);
		this.arrivalName3 = (TextView) view.findViewById(R.id.flights_result_item_arrival_name_3);
		this.arrivalName4 = (TextView) view.findViewById(R.id.flights_result_item_arrival_name_4);
		this.arrivalName5 = (TextView) view.findViewById(R.id.flights_result_item_arrival_name_5);
		this.arrivalName6 = (TextView) view.findViewById(R.id.flights_result_item_arrival_name_6);
		
		this.departureTime1 = (TextView) view.findViewById(R.id.flights_result_item_departure_time_1);
		this.departureTime2 = (TextView) view.findViewById(R.id.flights_result_item_departure_time_2);
		this.departureTime3 = (TextView) view.findViewById(R.id.flights_result_item_departure_time_3);
		this.departureTime4 = (TextView) view.findViewById(R.id.flights_result_item_departure_time_4);
		this.departureTime5 = (TextView) view.findViewById(R.id.flights_result_item_departure_time_5);
		this.departureTime6 = (TextView) view.findViewById(R.id.flights_result_item_departure_time_6);

		this.departureName1 = (TextView) view.findViewById(R.id.flights_result_item_departure_name_1);
		this.departureName2 = (TextView) view.findViewById(R.id.flights_result_item_departure_name_2);
		this.departureName3 = (TextView) view.findViewById(R.id.flights_result_item_departure_name_3);
		this.departureName4 = (TextView) view.findViewById(R.id.flights_result_item_departure_name_4);
		this.departureName5 = (TextView) view.findViewById(R.id.flights_result_item_departure_name_5);
		this.departureName6 = (TextView) view.findViewById(R.id.flights_result_item_departure_name_6);
		
		this.duration1 = (TextView) view.findViewById(R.id.flights_result_item_duration_1);
		this.duration2 = (TextView) view.findViewById(R.id.flights_result_item_duration_2);
		this.duration3 = (TextView) view.findViewById(R.id.flights_result_item_duration_3);
		this.duration4 = (TextView) view.findViewById(R.id.flights_result_item_duration_4);
		this.duration5 = (TextView) view.findViewById(R.id.flights_result_item_duration_5);
		this.duration6 = (TextView) view.findViewById(R.id.flights_result_item_duration_6);

		this.block1 = (LinearLayout) view.findViewById(R.id.flights_result_block_1);	
		this.block2 = (LinearLayout) view.findViewById(R.id.flights_result_block_2);	
		this.block3 = (LinearLayout) view.findViewById(R.id.flights_result_block_3);	
		this.block4 = (LinearLayout) view.findViewById(R.id.flights_result_block_4);	
		this.block5 = (LinearLayout) view.findViewById(R.id.flights_result_block_5);
		this.block6 = (LinearLayout) view.findViewById(R.id.flights_result_block_6);	

		// The row's map drives everything below. Keys missing from it leave the matching views as
		// they are.
		HashMap<String, String> result = this.results.get(position);
		
		// The price shows as the value and the upper-cased currency, so 120 and eur give 120 EUR.
		// If either is missing, the label is not set.
		if (result.get("price") != null && result.get("currency") != null) {
			this.priceValueView.setText(result.get("price") + " " + result.get("currency").toUpperCase());
		}
		
		// Blocks are hidden before the legs are shown, so only the blocks for this result's legs
		// end up visible.
		hideAllBlocks();
		
        // hash_map_counter holds the number of legs. A missing or empty value leaves all blocks
        // hidden and the title unchanged, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        if (result.get("hash_map_counter") != null) {
			
			String hash_map_counter = result.get("hash_map_counter");
			if (!hash_map_counter.equals("")) {
				
                // A counter of 2 covers legs 1 and 0, reading keys such as departure_1 and
                // departure_0.
                int counterInt = Integer.parseInt(hash_map_counter);
				int leg = counterInt;

				String name = "";
				// leg drops before use, so a counter of 2 handles legs 1, 0 and then -1. At -1 no
				// block is shown and only keys ending in "_-1" are read, so views change only if
				// such keys exist. Indexes of 6 or more show no block and write to the first leg's
				// views.
				while (leg != -1) {
					leg--;

					showBlock(leg);

					// Carrier names are joined with commas in descending leg order without
					// repeats, so legs 1 = B and 0 = A give "B, A". A name already contained in
					// the string, even inside a longer name, is skipped.
					if (result.get("operating_carrier_name_" + leg) != null && !name.contains(result.get("operating_carrier_name_" + leg))) {
						if (name.equals("")) {
							name = result.get("operating_carrier_name_" + leg);
						} else {
							name = name + ", " + result.get("operating_carrier_name_" + leg);
						}
					}

					if (result.get("departure_date_" + leg) != null) {

                        Date departureDate = null;

                        try {
							// departure_date_ holds an id. If no entry in dateIds matches it, the
							// text stays empty, parse throws, and the date view is left as it was.
							String departure_date = result.get("departure_date_" + leg);
							String departure_date_translated = "";
							
							// Last date whose id matches wins
							for (Map.Entry<String, Integer> dateEntry : this.dateIds.entrySet()) {
							    if (dateEntry.getValue().toString().equals(departure_date)) {
							        departure_date_translated = dateEntry.getKey();
								}
							}

							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            departureDate = sdf.parse(departure_date_translated);
                        } catch (ParseException ignored) {

                        }

						if (departureDate != null) {
                            this.calendar.setTime(departureDate);
                            String monthName = this.calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                            // Shown as the day of the month followed by the locale's short month
                            // name, for example 5 Mar.
                            this.departureDateView(leg).setText(this.calendar.get(Calendar.DAY_OF_MONTH) + " " + monthName);
                        }

					}

					if (result.get("departure_" + leg) != null) {
						// Departure and arrival times are shown exactly as given, with no parsing.
						this.departureTimeView(leg).setText(result.get("departure_" + leg));
					}

					if (result.get("departure_name_" + leg) != null) {
						String departureName = result.get("departure_name_" + leg);
						String departureName_translated = "";
						// The airport id is turned back into a name by scanning airportIds. Unlike
						// dates, an id with no match sets the view to empty text, and when several
						// entries match, the last one met wins.
						for (Map.Entry<String, Integer> departureEntry : this.airportIds.entrySet()) {
							if (departureEntry.getValue().toString().equals(departureName)) {
								departureName_translated = departureEntry.getKey();
							}
						}
						this.departureNameView(leg).setText(departureName_translated);
					}

					if (result.get("arrival_" + leg) != null) {
						this.arrivalTimeView(leg).setText(result.get("arrival_" + leg));
					}

					if (result.get("arrival_name_" + leg) != null) {
						String arrivalName = result.get("arrival_name_" + leg);
						String arrivalName_translated = "";
						for (Map.Entry<String, Integer> arrivalEntry : this.airportIds.entrySet()) {
							if (arrivalEntry.getValue().toString().equals(arrivalName)) {
								arrivalName_translated = arrivalEntry.getKey();
							}
						}

						this.arrivalNameView(leg).setText(arrivalName_translated);
					}

					// The duration is a count of minutes and is shown through formatDuration.
					if (result.get("duration_" + leg) != null) {
						String duration = result.get("duration_" + leg);
						this.durationView(leg).setText(this.formatDuration(duration));
					}

				}

				// Set even when no carrier name was found, which clears any title left from a
				// recycled row.
				this.titleView.setText(name);
				
			}
		}

		return view;
	}

}
