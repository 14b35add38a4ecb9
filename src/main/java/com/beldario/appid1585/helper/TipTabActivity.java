/*
 * Tip screen for the tabs. The text comes from the "tip_key" extra, SEARCH or MAP, and the button
 * stores a seen flag for that tab before finishing.
 */
package com.beldario.appid1585.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1585.R;

public class TipTabActivity extends Activity {

	/**
	 * The values start at 1, so the default extra of -1 and a value of 0 match no tip.
	 */
	public static final int SEARCH = 1;
	public static final int MAP = 2;
	MyPreferencesManager myPreferencesManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_three_tab);

		final int extraValue = getIntent().getIntExtra("tip_key", -1);

		((TextView) findViewById(R.id.tip_three_tab_text))
				.setText(getTipText(extraValue));

		myPreferencesManager = new MyPreferencesManager(this);

		Button button = (Button) findViewById(R.id.tip_three_tab_button);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keys other than SEARCH and MAP save nothing and only close the screen.
				if (extraValue == MAP) {
					myPreferencesManager.saveIntPreferences("tip_tab_key_map",
							1);
				}

				if (extraValue == SEARCH) {
					myPreferencesManager.saveIntPreferences(
							"tip_tab_key_search", 1);
				}

				finish();
			}
		});
	}

	private String getTipText(int key) {
		String tipText = "";

		switch (key) {
		case SEARCH:
			tipText = getString(R.string.tip_search);
			break;

		case MAP:
			tipText = getString(R.string.tip_map);
			break;
		}

		return tipText;
	}
}
