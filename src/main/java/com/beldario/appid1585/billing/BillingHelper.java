/*
 * Wraps Google Play In-App Billing version 3 for one product. The constructor binds the billing
 * service asynchronously, and schedulePurchaseCheck queries owned items a second later.
 * showPurchaseDialog leads through onBuyClicked to startPurchase, and handlePurchaseResult
 * processes the result the host activity receives back. Ownership is kept in two places that
 * change together: the premium field for this instance and the "offline_map_access" int
 * preference, 1 for owned and 0 for not, for the rest of the app. When finishOnClose is set, each
 * dialog's OK or Cancel finishes the host activity, so the context must then be an Activity.
 */
package com.beldario.appid1585.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {

	final String TAG = "BillingHelper";

	/**
	 * Must be an Activity for startPurchase, which always casts it, and for any dialog that
	 * finishes on close.
	 */
	Context context;

	/**
	 * Null until onServiceConnected runs, and null again after a disconnect; checkPurchases tests
	 * it before use.
	 */
	public IInAppBillingService service; // In-App Billing
	public ServiceConnection serviceConnection;

	MyPreferencesManager preferences;

	/**
	 * Product id compared against every productId the billing service returns; only this one
	 * grants access.
	 */
	String sku = "offline_map_access1585";
	/**
	 * Cached result of the latest purchase check or successful purchase; onBuyClicked reads it to
	 * avoid a second purchase.
	 */
	boolean premium = false;

	/**
	 * When true, closing any of this helper's dialogs also finishes the host activity, as
	 * BillingActivity requests.
	 */
	boolean finishOnClose = false;

	public BillingHelper(Context context, boolean finishOnClose) {
		this.context = context;
		this.finishOnClose = finishOnClose;

		// Preferences
		preferences = new MyPreferencesManager(context);

		// Service
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binder arrives asynchronously after bindService, so service stays null for a
				// while after construction.
				BillingHelper.this.service = IInAppBillingService.Stub.asInterface(service);
			}
		};

		// The explicit package makes the bind resolve only to the Play Store billing service;
		// newer Android versions reject implicit service intents.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Nothing here unbinds; the owning activity unbinds with serviceConnection when it is
		// destroyed.
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Shown when Play reports the item as already owned, or when premium is already cached.
	 */
	void showAlreadyPremiumDialog() {
		// Диалог
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set dialog message
		alertDialogBuilder.setMessage(context.getString(R.string.you_already_premium));
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (finishOnClose) {
					((Activity) context).finish();
				}
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Shown for a failed launch and for a cancelled or unmatched purchase result.
	 */
	void showBillingErrorDialog() {
		// Диалог
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set dialog message
		alertDialogBuilder.setMessage("Billing error!");
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (finishOnClose) {
					((Activity) context).finish();
				}
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Calls getBuyIntent off the main thread and maps the outcome to one of three codes for
	 * onPostExecute. For example, response 7 becomes alreadyOwned (2) and shows
	 * showAlreadyPremiumDialog, while response 1 or any other non-zero code falls through to
	 * failure and shows the error dialog.
	 */
	void startPurchase() {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

			private int failure = 0;
			private int success = 1;
			private int alreadyOwned = 2;

			@Override
			protected Integer doInBackground(Void... arg0) {

				// Запускаем покупку
				try {

					// Uses API version 3, item type "inapp" and a fixed payload string.
					// Precondition: service must already be bound, because nothing here checks it.
					Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, "inapp",
							"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

					int response = buyIntentBundle.getInt("RESPONSE_CODE");

					if (response == 0) {
						// The request code 1001 is the one BillingActivity.onActivityResult checks
						// before calling handlePurchaseResult, so both must change together.
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
								new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

						return success;
					}

					// Если пользователь уже премиум
					else if (response == 7) {
						return alreadyOwned;
					}

				} catch (RemoteException e) {
					Log.d("BillingHelper", "RemoteException");
					return failure;
				} catch (IntentSender.SendIntentException e) {
					Log.d("BillingHelper", "SendIntentException");
					return failure;
				}

				// Reached for any response code other than 0 and 7.
				return failure;
			}

			// Runs on the main thread so the dialogs can be shown. Success only logs, because the
			// Play purchase screen is already up and its result arrives later through
			// handlePurchaseResult.
			@Override
			protected void onPostExecute(Integer result) {

				// Если покупка произошла успешно
				// То есть покупка запустилась
				if (result == success) {
					Log.d("BillingHelper", "Billing is success");
				}

				else if (result == failure) {
					showBillingErrorDialog();
				} else {
					showAlreadyPremiumDialog();
				}
			}
		};

		// executes the task on a thread pool on the device
		// таким образом мы делаем на платформах с Honeycomb и
		// выше - параллельные вызовы
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		} else {
			task.execute();
		}
	}

	// Вспомогательные методы

	// Шаг первый. Как начать покупку.
	public void showPurchaseDialog() {

		// Диалог
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set dialog message
		String textPart1 = context.getString(R.string.but_premium_you_will_get);
		String textPart2 = context.getString(R.string.map_offline_map).toLowerCase();
		String fullText;

		// Example: textPart1 "X" and a lowercased textPart2 "y" give "X, y." when the notice is
		// needed, and "X." otherwise.
		if (isPaidMapNoticeNeeded()) {
			fullText = textPart1 + ", " + textPart2;
		}

		else {
			fullText = textPart1;
		}

		fullText = fullText + ".";
		alertDialogBuilder.setMessage(fullText);

		alertDialogBuilder.setPositiveButton(context.getString(R.string.buy), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onBuyClicked();
			}
		});

		alertDialogBuilder.setNegativeButton(context.getString(R.string.default_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (finishOnClose) {
							((Activity) context).finish();
						}
					}
				});

		// Not cancelable, so the dialog closes only through Buy or Cancel, and only Cancel
		// finishes the activity.
		alertDialogBuilder.setCancelable(false);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	// Шаг второй. Что делать после покупки
	public void handlePurchaseResult(int resultCode, Intent data) {

		// Defaults to 0 when absent; it is read, but the decision below depends only on resultCode
		// and purchaseData.
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		Log.d("BillingHelper", "resultCode= " + resultCode);
		Log.d("BillingHelper", "purchaseData= " + purchaseData);

		// RESULT_OK alone is not enough: a purchase counts only when its purchase data has a
		// productId equal to sku. Anything else, including a JSON error, shows the error dialog
		// and leaves premium unchanged.
		if (resultCode == Activity.RESULT_OK && purchaseData != null) {
			try {
				JSONObject jo = new JSONObject(purchaseData);
				Log.d("BillingHelper", "jo= " + jo);

				String sku = jo.getString("productId");
				Log.d("BillingHelper", "sku= " + sku);

				if (sku != null && sku.equals(this.sku)) {
					// Тоже обрабатываем, если всё хорошо

					preferences.saveIntPreferences("offline_map_access", 1);
					// Sets the same two flags as checkPurchases, so later onBuyClicked calls treat
					// the user as premium.
					premium = true;

					// Диалог
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

					// set dialog message
					alertDialogBuilder.setMessage(context.getString(R.string.now_you_have_premium));
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (finishOnClose) {
								((Activity) context).finish();
							}
						}
					});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				}

				else {
					showBillingErrorDialog();
				}
			}

			catch (JSONException ex) {
				showBillingErrorDialog();
			}
		}

		else {
			showBillingErrorDialog();
		}
	}

	// Проверяем покупки пользователя через сервис биллинга
	public boolean checkPurchases(AlertDialog progressDialog) {

		// Returns whether sku is owned. With no bound service or a non-zero response code, nothing
		// is stored and the previous premium value is returned; a RemoteException is swallowed
		// with the same effect.
		try {
			if (service != null) {
				Bundle ownedItems = service.getPurchases(3, context.getPackageName(), "inapp", null);
				Log.d("BillingHelper", "ownedItems= " + ownedItems);

				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {

					ArrayList<String> productIds = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

					// The item list and the data list are parallel, so index i is read from
					// productIds while the loop is bounded by the data list.
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						// Извлекаем
						String sku = productIds.get(i);
						Log.d("BillingHelper", "sku= " + sku);

						// Проверяем, тот ли это SKU
						if (sku != null && sku.equals(this.sku)) {
							preferences.saveIntPreferences("offline_map_access", 1);
							premium = true;
							Log.d("BillingHelper", "User is premium");

							// The dialog is dismissed only on the owned path;
							// schedulePurchaseCheck passes null, so nothing is dismissed in that
							// case.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							return premium;
						}
					}

					Log.d("BillingHelper", "User isn't premium");

					// Сохраняем локально, что пользователь не премиум
					preferences.saveIntPreferences("offline_map_access", 0);
					// Only a successful response with no matching item stores 0, so a service
					// failure never clears access recorded earlier.
					premium = false;
				}
			}
		} catch (RemoteException ex) {

		}

		return premium;
	}

	/**
	 * Sits between the dialog's Buy button and the purchase flow.
	 */
	public void onBuyClicked() {

		// Если пользователь уже премиум
		if (premium) {
			showAlreadyPremiumDialog();
		}

		// Если пользователь ещё не премиум
		else {
			startPurchase();
		}
	}

	/**
	 * Example: is_offline_map_paid "1", start_default_language "ru" and a current default language
	 * "en" give true; a flag of "0" or a matching language gives false.
	 */
	public boolean isPaidMapNoticeNeeded() {
		String isOfflineMapPaid = preferences.loadStringPreferences("is_offline_map_paid");
		String startDefaultLanguage = preferences.loadStringPreferences("start_default_language");
		String appLanguage = Locale.getDefault().getLanguage();

		if (!isOfflineMapPaid.equals("0") && !startDefaultLanguage.equals(appLanguage)) {
			return true;
		}

		return false;
	}

	public void schedulePurchaseCheck() {

		// Log
		Log.d(TAG, "makeNetworkQuery");
		// The Handler attaches to the calling thread's Looper, so this must be called from a
		// thread that has one, such as the main thread.
		Handler handler = new Handler();

		// Waits 1000 ms so the asynchronous bind from the constructor has time to connect; if
		// service is still null then, checkPurchases returns without querying.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				checkPurchases(null);
			}

		}, 1000);

	}

}
