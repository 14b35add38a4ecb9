package com.beldario.appid1585.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.helper.MyPreferencesManager;

// Данный класс лишь запускает модуль покупки

public class BillingActivity extends Activity {

	private final String TAG = "BillingActivity";

	private EasyTracker tracker;
	private MyPreferencesManager preferences;
	BillingHelper billingHelper;

	// Переопределяемые методы

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			billingHelper.handlePurchaseResult(resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Google analytics
		tracker = EasyTracker.getInstance(this);

		// Preferences
		preferences = new MyPreferencesManager(this);

		// Analytics
		MapBuilder mapEvent = MapBuilder.createEvent("billing activity", "loads", "loads", null);
		tracker.send(mapEvent.build());
		
		// Запускаем покупку
		billingHelper = new BillingHelper(this, true);
		billingHelper.schedulePurchaseCheck();
		billingHelper.showPurchaseDialog();
	}

	//This method gets called when activity is being destroyed (for example, by rotating emulator 90 degrees)
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (billingHelper.service != null) {
			unbindService(billingHelper.serviceConnection);
		}

	}

}
