/*
 * Shows a full-screen notice from the nomoney layout on a background tinted with the title color
 * from ColorsManager. Its only action is a button that finishes this activity.
 */
package com.beldario.appid1585;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.beldario.appid1585.helper.ColorsManager;

public class NoMoneyActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nomoney);
		ColorsManager color = new ColorsManager(this);
		RelativeLayout main = (RelativeLayout) findViewById(R.id.nomoney_main);
		int titleColor = color.getTitleColor();
		main.setBackgroundColor(titleColor);
		// The button finishes only this activity; other activities in the task are left as they
		// are.
		Button closeApp = (Button) findViewById(R.id.nomoney_closeapp);
		closeApp.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
