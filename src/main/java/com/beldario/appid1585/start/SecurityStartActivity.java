/*
 * Gates entry behind a code: the typed text is compared with Settings.SECURITY_START_CODE, a match
 * opens MainActivity, and a mismatch shows an error dialog. MainStart sends the user here when
 * Settings.isSecurityStart is set.
 */
package com.beldario.appid1585.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1585.MainActivity;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.Settings;

public class SecurityStartActivity extends Activity {
	final String logTag = "SecurityStartActivity";

	EditText codeEditText;
	AlertDialog.Builder dialogBuilder;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The raw levels 14 and 11 are ICE_CREAM_SANDWICH and HONEYCOMB: the bar is hidden before
		// the layout on 14+ and after it on 11 only.
		if(Build.VERSION.SDK_INT >= 14){
			getActionBar().hide();
		}
		setContentView(R.layout.security_start);
		if(Build.VERSION.SDK_INT == 11){
			getActionBar().hide();
		}

		codeEditText = (EditText) findViewById(R.id.security_start_editText);
		dialogBuilder = new AlertDialog.Builder(this);

		Button start = (Button) findViewById(R.id.security_start_button);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An exact, case-sensitive match is required; on success this activity is not
				// finished and stays in the back stack.
				if (codeEditText.getText().toString().equals(Settings.SECURITY_START_CODE)) {
					//Переход в меню
					Intent mainMenuListIntent = new Intent(SecurityStartActivity.this, MainActivity.class);
					startActivity(mainMenuListIntent);
				} else{
					dialogBuilder.setMessage(getResources().getString(R.string.security_start_error_enter));
					// The one builder is reused, so each wrong entry sets the same message and
					// button again; the button only dismisses the dialog.
					dialogBuilder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialogBuilder.show();
				}
			}
		});
	}
}
