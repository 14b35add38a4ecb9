/*
 * Shows a tip whose text is chosen by the integer "tip_key" extra. When the user dismisses it with
 * the button, it records in preferences that the contact-page tip was seen, then finishes.
 */
package com.beldario.appid1585.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1585.R;

public class TipLeftRightActivity extends Activity {

	public static final int CONTACT_PAGE = 0;
	MyPreferencesManager myPreferencesManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_left_right);

		// A missing extra gives -1, which matches no case, so the text is empty and nothing is
		// saved.
		final int tipKey = getIntent().getIntExtra("tip_key", -1);

		((TextView) findViewById(R.id.tip_left_right_text))
				.setText(getTipText(tipKey));

		myPreferencesManager = new MyPreferencesManager(this);

		Button button = (Button) findViewById(R.id.tip_left_right_button);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the contact-page tip is recorded; key 1 shows the map text but sets no
				// flag.
				if (tipKey == CONTACT_PAGE) {
					myPreferencesManager.saveIntPreferences("tip_contact_page",
							1);
				}

				finish();
			}
		});
	}

	private String getTipText(int key) {
		String tipText = "";

		switch (key) {
		case CONTACT_PAGE:
			tipText = getString(R.string.tip_contact_page);
			break;

		case 1:
			tipText = getString(R.string.tip_map);
			break;
		}

		return tipText;
	}
}
