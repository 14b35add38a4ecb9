/*
 * Lets the user type an app id, stores it under the APP_ID preference and starts StartActivity
 * with is_need_easymap_activity set; MainStart opens this screen when Settings.isUserCanChangeId
 * is true.
 */
package com.beldario.appid1585.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyPreferencesManager;

public class EnterAppIdActivity extends Activity {
	final String logTag = "EnterAppIdActivity";

	EditText appIdEditText;
	AlertDialog.Builder dialogBuilder;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On API 14+ the action bar is hidden before setContentView, and on API 11 only after it;
		// API 12 and 13 keep it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			getActionBar().hide();
		}
		setContentView(R.layout.enter_app_id);
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB){
			getActionBar().hide();
		}

		appIdEditText = (EditText) findViewById(R.id.enter_app_id_editText);
		dialogBuilder = new AlertDialog.Builder(this);

		Button start = (Button) findViewById(R.id.enter_app_id_button);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyPreferencesManager preferencesManager = new MyPreferencesManager(EnterAppIdActivity.this);
				// The text is stored exactly as typed, an empty field included.
				preferencesManager.saveStringPreferences("APP_ID", appIdEditText.getText().toString());

				Intent startIntent = new Intent(EnterAppIdActivity.this, StartActivity.class);
				startIntent.putExtra("is_need_easymap_activity", true);
				startActivity(startIntent);
			}
		});
	}
}
