/*
 * Base activity for the app's drawer screens. onCreate inflates a shared drawer layout and builds
 * the left menu from a database table plus two fixed rows. It also counts how many of these
 * screens have been created, which decides when to ask for a rating and when to load an
 * interstitial ad. Subclasses supply the action bar title. The counters are kept in preferences
 * through MyPreferencesManager, so they persist across launches and every subclass shares them.
 * Menu clicks go to IntentChooser, except map items, which showPointsToMap refreshes in place when
 * the activity is an EasyMapActivity.
 */
package com.beldario.appid1585.helper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.LeftMenu;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.menu.LeftMenuAdapter;

import java.util.HashMap;

public abstract class SubActivity extends AppCompatActivity implements SubInterface {
	final String LOG_TAG = "SubActivity";
	/**
	 * Public so that showPointsToMap can close the drawer through an EasyMapActivity reference.
	 */
	public DrawerLayout mDrawer;
	private InterstitialAd interstitial;
	/**
	 * Copy of the "ads_counter" preference. It cycles from 0 to 4 and is written back at the end
	 * of onCreate.
	 */
	private int adsCounter;
	public EasyTracker easyTracker;
	public MyPreferencesManager myPreferencesManager;

	private String tempAdmobNumber = "ca-app-pub-0000000000000000/0000000000";
	private String admobNumberForSingleGuide = "ca-app-pub-0000000000000000/1111111111";

	/**
	 * Number of SubActivity creations so far, loaded from and saved to "sub_activity_counter".
	 */
	private int activityCounter = 0;
	/**
	 * 0 while the rating prompt may still be shown; set to 1 once the user accepts it.
	 */
	int isNeedAskRateApp;
	public String mainDbFileName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myPreferencesManager = new MyPreferencesManager(this);

		setContentView(R.layout.drawer_n_activity);

		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Must be set before LeftMenu is created, because LeftMenu opens this database file.
		mainDbFileName = new Settings().getDbFileName(this);
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);

		// The header takes list position 0, so the click listener subtracts one to reach a row
		// key.
		drawerList.addHeaderView(getHeader());

		LeftMenu leftMenu = new LeftMenu(this, mainDbFileName);

		if (leftMenu.isTableExists()) {
			String[] columns = { "item_name", "item_type", "item_url",
					"button_id" };

			String orderBy = "button_index ASC";

			SparseArray<HashMap<String, String>> menuItemsInDb = leftMenu
					.select(columns, orderBy);

			// The counter fills these keys densely from 0, so a list position minus one maps
			// straight to a key.
			final SparseArray<HashMap<String, String>> menuItems = new SparseArray<HashMap<String, String>>();

			int counter = menuItems.size();
			// The extra pass makes room for the offers row injected at i == 1. Database keys are
			// read as i when i == 0 and as i - 1 after that. With three rows, i = 0, 2, 3 read
			// keys 0, 1, 2, and the offers row lands second. Because the offers row needs i == 1,
			// an empty table gets no offers row.
			for (int i = 0; i < menuItemsInDb.size() + 1; i++) {
				if (i == 1) {
					HashMap<String, String> row = new HashMap<String, String>();
					row.put("item_name", getString(R.string.offers));
					row.put("item_type", "invitation");
					row.put("item_url", "");

					menuItems.append(counter, row);
					counter++;
				} else {
					// SparseArray.get looks up by key, not by index, so a key that is not mapped
					// yields null and that pass adds nothing.
					HashMap<String, String> row = menuItemsInDb.get(i == 0 ? i : i - 1);

					// Rows of these types are dropped from the drawer; every other type is
					// appended. An empty table has no row for the first pass.
					if (row == null)
						;
					else if (row.get("item_type").equals("map"))
						;
					else if (row.get("item_type").equals("flights"))
						;
					else if (row.get("item_type").equals("map_editable"))
						;
					else if (row.get("item_type").equals("search"))
						;
					else if (row.get("item_type").equals("routing"))
						;
					else if (row.get("item_type").equals("link"))
						;
					else if (row.get("item_type").equals("review"))
						;
					else {
						menuItems.append(counter, row);
						counter++;
					}

				}
			}

			HashMap<String, String> premiumRow = new HashMap<String, String>();
			premiumRow.put("item_name",
					getString(R.string.disable_advertising));
			premiumRow.put("item_type", "premium_access");
			premiumRow.put("item_url", "");

			// Appended under the next free key, so the premium row is always last and the keys
			// stay dense.
			menuItems.append(menuItems.size(), premiumRow);

			if (menuItems.size() != 0) {

				drawerList.setAdapter(new LeftMenuAdapter(this, menuItems));
				drawerList
						.setOnItemClickListener(new ListView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The drawer closes on every click, including a click on the
								// header row.
								mDrawer.closeDrawers();

								// position 0 is the header view
								if (position != 0) {
									HashMap<String, String> row = menuItems
											.get(position - 1);

									Log.d(LOG_TAG, "position = " + position);

									String url = row.get("item_url");

									// easyTracker is read when the click happens, and by then its
									// assignment further down in onCreate has run.
									easyTracker
											.send(MapBuilder
													.createEvent("left_menu",
															"item press",
															"item press", null)
													.build());

									String itemType = row.get("item_type");

									String title = row.get("item_name");

									if (!itemType.equals("map")) {
										new IntentChooser(SubActivity.this,
												itemType, url, title);
									} else {
										showPointsToMap(itemType, url, title);
									}
								}
							}
						});
			}
		}

		// Runs whether or not the table existed.
		leftMenu.closeDatabase();

		// Assigned before the rating dialog below, because that code and its buttons send events
		// through it.
		easyTracker = EasyTracker.getInstance(this);

		String isShowAds = myPreferencesManager
				.loadStringPreferences("is_show_ads");

		String admobNumber = myPreferencesManager
				.loadStringPreferences("admob_number");

		int isOfflineMapAccessPurchased = myPreferencesManager
				.loadIntPreferences("offline_map_access");

		adsCounter = myPreferencesManager.loadIntPreferences("ads_counter");

		// A "title" extra on the starting intent wins; otherwise the subclass sets the title.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getSupportActionBar();

			if (actionBar != null) {
				String extraTitle = getIntent().getStringExtra("title");

				if (extraTitle != null) {
					actionBar.setTitle(extraTitle);
				} else {
					setActionBarTitle();
				}
			}
		}

		activityCounter = myPreferencesManager
				.loadIntPreferences("sub_activity_counter");

		isNeedAskRateApp = myPreferencesManager
				.loadIntPreferences("is_need_ask_rate_app");

		// Incremented and saved on every onCreate, so the prompt below fires on the 7th, 14th,
		// 21st creation and so on while the flag is still 0.
		activityCounter++;
		myPreferencesManager.saveIntPreferences("sub_activity_counter",
				activityCounter);

		if ((isNeedAskRateApp == 0) && ((activityCounter % 7) == 0)) {
			easyTracker.send(MapBuilder.createEvent("rate it", "show", "loads", null)
					.build());
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.rate_the_app));
			builder.setPositiveButton(getString(R.string.default_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							easyTracker.send(MapBuilder
									.createEvent("rate it", "ok click", "loads", null)
									.build());
							// Setting the flag to 1 stops all later prompts. Cancel leaves it at
							// 0, so the prompt returns seven creations later.
							isNeedAskRateApp = 1;
							myPreferencesManager.saveIntPreferences(
									"is_need_ask_rate_app", isNeedAskRateApp);
							String appPackageName = getApplicationContext()
									.getPackageName();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// If no app can handle the market URI, startActivity throws and a
							// toast is shown instead.
							intent.setData(Uri.parse("market://details?id="
									+ appPackageName));
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getApplicationContext(),
										"Sorry, you haven't Google Play!", Toast.LENGTH_LONG)
										.show();
							}
						}
					});
			builder.setNegativeButton(getString(R.string.default_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							easyTracker.send(MapBuilder
									.createEvent("rate it", "cancel click", "loads", null)
									.build());
						}
					});
			builder.show();
		}

		// Starting from 0, creations one to four raise the counter to 4, and the fifth may load an
		// ad and then resets the counter. That gives at most one ad request per five creations.
		// The counter keeps cycling even when ads are off or offline map access was purchased.
		if (adsCounter == 4) {
			if (isShowAds.equals("1")
					&& isOfflineMapAccessPurchased == 0) {
				Log.d(LOG_TAG, "Показ рекламы включен");
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId(admobNumber);
				AdRequest adRequest = new AdRequest.Builder().build();

				interstitial.loadAd(adRequest);

				// The ad is shown from onAdLoaded rather than right away, because loadAd returns
				// before the ad is ready.
				interstitial.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						displayInterstitial();
					}
				});
			}
			adsCounter = 0;
		} else {
			adsCounter++;
		}

		myPreferencesManager.saveIntPreferences("ads_counter", adsCounter);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			Log.d(LOG_TAG, "home click");
			// The up arrow simply closes this screen.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getSupportActionBar();

			if (actionBar != null) {
				ColorsManager colorsManager = new ColorsManager(this);

				// Reapplied on every resume, so a changed title color shows when the user returns
				// to the screen.
				actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));

				// EasyMapActivity gets no up arrow.
				if (!(this instanceof EasyMapActivity)) {
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			}
		}
	}

	/**
	 * Called from onCreate only when the intent carries no "title" extra.
	 */
	public abstract void setActionBarTitle();

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so that EasyTracker sees when this screen starts and
		// stops.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	public void displayInterstitial() {
		// Called from onAdLoaded; the check still ensures only a loaded ad is shown.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Left empty here; the menu is built in onCreate.
	 */
	@Override
	public void loadLeftMenu() {

	};

	/**
	 * Builds the list header from preferences. A banner image is loaded with Picasso when
	 * "top_banner_url" is non-empty; otherwise its frame is hidden. The header also shows the
	 * author text and a button that opens IntentChooser with the "link_to_single_guide" type.
	 */
	private View getHeader() {
		String imageUrl = myPreferencesManager
				.loadStringPreferences("top_banner_url");

		String autorText = myPreferencesManager
				.loadStringPreferences("banner_author");

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent; the ListView attaches it as a header view.
		View header = mInflater.inflate(R.layout.drawer_header_for_offlinemaps,
				null, false);

		ImageView headerImage = (ImageView) header
				.findViewById(R.id.drawer_header_for_offlinemaps_image);

		FrameLayout headerImageFrame = (FrameLayout) header
				.findViewById(R.id.drawer_header_for_image_frame);

		if (!imageUrl.equals("")) {
			Picasso.with(this).load(imageUrl).into(headerImage);
		} else {
			headerImageFrame.setVisibility(View.GONE);
		}

		TextView headerAuthor = (TextView) header
				.findViewById(R.id.drawer_header_for_offlinemaps_author);
		headerAuthor.setText(autorText);

		LinearLayout headerButton = (LinearLayout) header
				.findViewById(R.id.drawer_header_for_offlinemaps_button);

		headerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new IntentChooser(SubActivity.this, "link_to_single_guide",
						"com.example.cityguides", "");
			}
		});

		FrameLayout separator = (FrameLayout) header
				.findViewById(R.id.drawer_header_for_offlinemaps_separator);

		// The button and separator are set visible whatever the layout declares.
		headerButton.setVisibility(View.VISIBLE);
		separator.setVisibility(View.VISIBLE);

		return header;
	}

	/**
	 * Final, so every subclass gets the same split. Inside EasyMapActivity the map reloads with
	 * the new item URL without leaving the screen; on any other screen IntentChooser handles the
	 * item like the others.
	 */
	final void showPointsToMap(String itemType, String url, String title) {
		if (this instanceof EasyMapActivity) {
			EasyMapActivity activity = (EasyMapActivity) this;

			activity.setItemUrl(url);

			// Runs after setItemUrl so that the refresh uses the newly chosen URL.
			activity.refreshMap();

			activity.mDrawer.closeDrawers();

		} else {
			new IntentChooser(SubActivity.this, itemType, url, title);
		}
	}

}
