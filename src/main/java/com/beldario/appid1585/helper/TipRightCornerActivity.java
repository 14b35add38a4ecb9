/*
 * Shows one of three route tips, picked by the "tip_key" extra. On a button press it sets the
 * matching preference flag to 1 and finishes. Each constant serves as both the intent extra value
 * and the switch case, so callers must pass one of them.
 */
package com.beldario.appid1585.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1585.R;

public class TipRightCornerActivity extends Activity {

	public static final int GENERATE_NEW_ROUTE = 0;
	public static final int ADD_POINT_FROM_FAVORITE = 1;
	public static final int SHOW_LINES_BTW_POINTS = 2;
	MyPreferencesManager myPreferencesManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_right_coner);

		// Defaults to -1 when the extra is absent, which gives empty text and saves no flag.
		final int extraValue = getIntent().getIntExtra("tip_key", -1);

		((TextView) findViewById(R.id.tip_right_coner_text))
				.setText(getTipText(extraValue));

		myPreferencesManager = new MyPreferencesManager(this);

		Button button = (Button) findViewById(R.id.tip_right_coner_button);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At most one of these checks matches, since extraValue holds a single value; any
				// other key just closes the screen.
				if (extraValue == GENERATE_NEW_ROUTE) {
					myPreferencesManager.saveIntPreferences(
							"tip_routes_key_generate", 1);
				}

				if (extraValue == ADD_POINT_FROM_FAVORITE) {
					myPreferencesManager.saveIntPreferences(
							"tip_routes_key_add_point", 1);
				}

				if (extraValue == SHOW_LINES_BTW_POINTS) {
					myPreferencesManager.saveIntPreferences(
							"tip_routes_draw_offline", 1);
				}

				finish();
			}
		});
	}

	private String getTipText(int key) {

		String tipText = "";

		switch (key) {
		case GENERATE_NEW_ROUTE:
			tipText = getString(R.string.generate_new_route);
			break;

		case ADD_POINT_FROM_FAVORITE:
			tipText = getString(R.string.add_point_from_favorite);
			break;

		case SHOW_LINES_BTW_POINTS:
			tipText = getString(R.string.show_route_between_points);
			break;
		}

		return tipText;

	}
}
