/*
 * Hosts a map screen with three tabs (a list, an online map and an offline map) and swaps one
 * fragment into a shared container according to the mapTrigger string, which the tab switches,
 * intent extras, search results and the purchase dialog all set. onCreate inflates the layout,
 * reads the extras, builds the helpers and fragments, and wires the tabs. onResume then shows a
 * banner when the preference rules allow it, reloads the items and checks for the offline map
 * file, starting its download if it is missing. The download registers a broadcast receiver before
 * handing a zip URL to DownloadHelper, and unzipOfflineMap expands the zip only when its length
 * matches the stored size. Subclasses supply the items, list adapter and location handling, and
 * several methods branch on whether the activity is an EasyMapActivity, MapActivity or
 * AttractionsRouteMapActivity, while sort type, last map kind and purchase counter persist in
 * MyPreferencesManager keys.
 */
package com.beldario.appid1585.map_module;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.billing.BillingHelper;
import com.beldario.appid1585.helper.ActivityInterface;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.DownloadHelper;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.helper.UnZipHelper;
import com.beldario.appid1585.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1585.map_module.route.FavoriteRouteAdapter;
import com.beldario.appid1585.views.BigCircleView;
import com.beldario.appid1585.views.SmallCircleView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osmdroid.util.GeoPoint;

/**
 * Base for the map screens: subclasses provide the items, the list adapter, location handling and
 * item selection, and this class owns tab switching, the floating circle buttons, banner ads,
 * billing and the offline map download.
 */
public abstract class SuperMapActivity extends SubActivity implements
		ActivityInterface {
	protected LocationHelper locationTracker;
    protected BillingHelper billingHelper;
	ProgressBar progressBar;
	protected MapListFragment listFragment;
	public OnlineMapFragment onlineMapFragment;
	public OfflineMapFragment offlineMapFragment;
	FragmentManager fragmentManager;
	TextView listSwitchText;
	TextView mapSwitchText;
	TextView offlineSwitchText;
	LinearLayout listSwitchContainer;
	LinearLayout offlineSwitchContainer;
	LinearLayout mapSwitchContainer;
	protected LinearLayout textQueryLayout;
	LinearLayout switcherLayout;
	FrameLayout fragmentContainer;

	protected MapHelper listSorter;
	protected InfoWindowHelper mapController;
	private AdView adView;
	public ActionBarDrawerToggle drawerToggle;
	protected RelativeLayout mapMainLayout;

	protected ListView listView;

	protected DownloadHelper downloadHelper;

	/**
	 * Passed as the "map_type" extra when a contact page opens; onSearchResult sets it to
	 * "Normal".
	 */
	public String mapType;
	protected String serverId;

	final String logTag = "SuperMapActivity";
	final String secondaryLogTag = "'"+logTag;

	/**
	 * One of "list", "online_map" or "offline_map"; showFragmentForTrigger reads it to pick the
	 * fragment, so any other value leaves the container empty.
	 */
	protected String mapTrigger = "list";
	/**
	 * Taken from the "url" extra in onCreate (or "0" without extras) and used to build the
	 * "map_url_" preference key in downloadJSON.
	 */
	public String mapId = "";

    BigCircleView mapButton;
    SmallCircleView sortButton;
    SmallCircleView locationButton;

    Logger logger = Helper.getMyLog(SuperMapActivity.class.getName());
	/**
	 * Set from the "isRoutingShow" extra; showPurchaseDialog uses a true value to skip the dialog
	 * once and then clears it.
	 */
	protected boolean routingShown = false;
	public Marker selectedMarker;
	protected int titleColor;
	protected TextView textQuery;

	/**
	 * Set from the "is_need_map_center" extra or by the map button in list mode before it restores
	 * the last map tab.
	 */
	protected boolean needMapCenter = false;
	/**
	 * Becomes true in onCreate when "offline_map_access" is 1, and nothing here sets it back to
	 * false.
	 */
	protected boolean hasOfflineAccess;
	/**
	 * At most one receiver is kept registered: startOfflineDownload unregisters the previous one
	 * before making a new one, and onDestroy unregisters the last.
	 */
	MapForgeDownloadReceiver downloadReceiver;

	/**
	 * toggleSortType and refreshAll re-sort the returned adapter only when it is a MapListAdapter.
	 */
	protected abstract BaseAdapter getListAdapter();

	/**
	 * Filled by the subclasses; sorting, refreshAll and computeAllPointsCenter read it, keyed by
	 * position from 0 to size minus one.
	 */
	public SparseArray<HashMap<String, String>> mapItems;

	/**
	 * Called in onCreate, onResume, refreshAll and applyQuery, where the return value is ignored
	 * and mapItems is read afterwards.
	 */
	protected abstract SparseArray<HashMap<String, String>> getMapItems();

	/**
	 * refreshAll calls this with null for both circle views when the list adapter is not a
	 * MapListAdapter.
	 */
	protected abstract void handleLocation(Location location,
                                           CircleView bigCircle, CircleSmallView smallCircle);

	protected abstract void onMapItemSelected(HashMap<String, String> item,
			RelativeLayout detailsContainer,
                                              View detailPage, GoogleMap googleMap);

	protected abstract void reloadMapData();

	final String encodedKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmb3HmIO2eeXU33Gy6Ff9dm5JIQtoyAFV6BdArAm0QpbJYrVmbyxngz1Is55JY7unI7+P1xM+wCmYos+MC32VJHhOFD+y9xqwrNliswFcvXJdYMDMfnsRI10hZijEfaqJmQ2WHf8bGw0FDWEd8vfcLMH+R8kmmhGIaijxKuuc6739J4Zea3wZTkkBEXvnSFZEdRE0rZ3l7xCRoy0bdQO2rMgOGXbyX29p54T8UyncyfLcD0rDuIIqUXH87UsIo4eJR7N8U1OORSNMbZvVLxOWFrTlwsl7/jN9WPw7iVhYG3uiNjviLhLmVGhFIgrej6tRl/Yd26ewunx4YZpNqgWWbwIDAQAB";

	/**
	 * Builds the intent for the contact page from one item's string fields; a null item opens
	 * nothing.
	 */
	public void openContactPage(HashMap<String, String> item) {
		if (item == null) {
			return;
		}
		String serverIdOfPoint = item.get("server_id");
		String idString = item.get("id");
		// Stays -1 when the item has no "id" or its value isn't an integer, e.g. "abc" gives -1
		// and "42" gives 42.
		int pointsDatabaseId = -1;

		if (idString != null) {
			try {
				pointsDatabaseId = Integer.parseInt(idString);
			} catch (NumberFormatException e) {

			}
		}

		String mapIdOfPoint = item.get("map_id");

		Intent intent = new Intent(this, NormalContactPageActivity.class);
		intent.putExtra("id", pointsDatabaseId);
		// The "server_id" and "map_id" extras are only added when the item has them, so the
		// contact page sees them as absent rather than null.
		if (serverIdOfPoint != null) {
			intent.putExtra("server_id", serverIdOfPoint);
		}
		intent.putExtra("map_type", mapType);
		intent.putExtra("title", item.get("name"));
		if (mapIdOfPoint != null) {
			intent.putExtra("map_id", mapIdOfPoint);
		}

		this.startActivity(intent);
	}

	/**
	 * Mode 1 shows a map icon that returns to the last used map tab; any other mode shows a
	 * directions icon that opens the right-hand drawer.
	 */
	public void layoutMapButton(final int requiredMode) {
		if (mapButton != null) {
			ColorsManager colorsManager = new ColorsManager(this);
			int titleColor = colorsManager.getTitleColor();
			boolean isAdd = (this instanceof EasyMapActivity);
			// The bottom margin is lifted only where a banner is placed, which loadBannerAd does
			// only in EasyMapActivity when shouldShowAds holds.
			isAdd = isAdd && shouldShowAds();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapButton
					.getLayoutParams();
			if (isAdd) {
				// Right 16 dp; bottom 16 dp, or 16 + 50 = 66 dp with a banner, since loadBannerAd
				// reserves 50 dp at the bottom for it.
				params.setMargins(0, 0, marginS, marginS+marginL);
			} else {
				params.setMargins(0, 0, marginS, marginS);
			}
			mapButton.setLayoutParams(params);
			mapButton.setVisibility(View.VISIBLE);
			if (requiredMode == 1) {
				mapButton.setImageResource(R.drawable.ic_map_white_24dp);
			} else {
				mapButton.setImageResource(R.drawable.ic_directions_white_24dp);
			}
			mapButton.setPressedBackground(titleColor);
			// bringToFront keeps the button above the fragment that showFragmentForTrigger puts
			// into the container.
			mapButton.bringToFront();
			mapButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (requiredMode == 1) {
						// needMapCenter is set before restoreMapTrigger so the map fragment it
						// shows can find it already true.
						needMapCenter = true;
						restoreMapTrigger();
					} else {
						mDrawer.openDrawer(Gravity.RIGHT);
					}
				}
			});
		}
	}

	/**
	 * Places the second small button highest in the stack; in mode 1 it toggles the sort,
	 * otherwise it recentres the visible map on the device location.
	 */
	public void layoutMyLocationButton(final int requiredMode) {
		boolean isAdd;
		if (locationButton != null) {
			ColorsManager colorsManager = new ColorsManager(this);
			int titleColor = colorsManager.getTitleColor();
			isAdd = (this instanceof EasyMapActivity);
			isAdd = isAdd && shouldShowAds();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationButton
					.getLayoutParams();
			if (isAdd) {
				params.setMargins(0, 0, marginM, marginM+marginL);
			} else {
				params.setMargins(0, 0, marginM, marginM);
			}
			locationButton.setLayoutParams(params);
			locationButton.setVisibility(View.VISIBLE);
			// The margins set just above are raised by 80 + 72 dp, giving a bottom of 24 + 152 =
			// 176 dp without a banner, or 226 dp with one, above the sort button (104 dp) and the
			// map button (16 dp).
			params.setMargins(0, 0, params.rightMargin, params.bottomMargin+marginXxl+marginXl);
			locationButton.setLayoutParams(params);
			locationButton.setPressedBackground(titleColor);
			locationButton.bringToFront();
			if (requiredMode == 1) {
				// The stored sort type fixes the sort icon before the first tap.
				updateSortIcon(myPreferencesManager.loadIntPreferences("maplist_sort_type"));
				locationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toggleSortType();
					}
				});
			} else {
				locationButton.setImageResource(R.drawable.ic_my_location_white_24dp);
				locationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						refreshActiveFragments();
					}
				});
			}
		}
	}

	/**
	 * Only a visible map fragment is moved, so a hidden one keeps its camera.
	 */
	private void refreshActiveFragments() {
		if (onlineMapFragment != null && onlineMapFragment.isVisible()) {
			onlineMapFragment.moveToMyLocation();
		}
		if (offlineMapFragment != null && offlineMapFragment.isVisible()) {
			offlineMapFragment.moveToMyLocation();
		}
	}

	/**
	 * Unlike refreshActiveFragments, both fragments redraw their markers whether visible or not,
	 * so a hidden tab shows the new filter when it opens.
	 */
	private void refreshFragmentMarkers() {
		if (offlineMapFragment != null) {
			offlineMapFragment.refreshMarkers();
		}
		if (onlineMapFragment != null) {
			onlineMapFragment.refreshMarkers();
		}
	}

	// Stores the text query in the concrete activity and re-sorts its list
	private void applyQuery(String query) {
		// Both branches store the query in the subclass field, reload the items and, if the
		// adapter exists, hand it the items sorted by distance from the current location; a null
		// query comes from a tap on the query bar.
		if (this instanceof AttractionsRouteMapActivity) {
			AttractionsRouteMapActivity activity = (AttractionsRouteMapActivity) this;
			activity.searchQuery = query;
			getMapItems();
			FavoriteRouteAdapter routeAdapter = activity.adapter;
			if (routeAdapter != null) {
				routeAdapter.setMarkers(listSorter.sortMarkers(locationTracker.getLocation(), mapItems));
			}
		}
		if (this instanceof MapActivity) {
			MapActivity activity = (MapActivity) this;
			activity.searchText = query;
			getMapItems();
			MapListAdapter listAdapter = activity.adapter;
			if (listAdapter != null) {
				listAdapter.setMarkers(listSorter.sortMarkers(locationTracker.getLocation(), mapItems));
			}
		}
		// Runs whichever branch matched, so the maps follow the filter even when the list adapter
		// is not built yet.
		refreshFragmentMarkers();
	}


    /**
     * Pixel values of 80, 72, 50, 24, 16 and 3 dp, set only at the end of onCreate, so they are 0
     * until then.
     */
    int marginXxl;
    int marginXl;
    int marginL;
    int marginM;
    int marginS;
    int marginXs;

    /**
     * Places the first small button 80 dp above its base: bottom 24 + 80 = 104 dp, or 154 dp with
     * a banner.
     */
    public void layoutSortButton(final int requiredMode) {
        boolean isAdd;
        if (sortButton != null) {
            ColorsManager colorsManager = new ColorsManager(this);
            int titleColor = colorsManager.getTitleColor();
            isAdd = (this instanceof EasyMapActivity);
            isAdd = isAdd && shouldShowAds();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sortButton
                    .getLayoutParams();
            if (isAdd) {
                params.setMargins(0, 0, marginM, marginM+marginL);
            } else {
                params.setMargins(0, 0, marginM, marginM);
            }
            sortButton.setLayoutParams(params);
            sortButton.setVisibility(View.VISIBLE);
            params.setMargins(0, 0, params.rightMargin, params.bottomMargin+marginXxl);
            sortButton.setLayoutParams(params);
            sortButton.setPressedBackground(titleColor);
            sortButton.bringToFront();
            // In mode 1 the sort button takes the sort toggle and the location button is hidden;
            // any other mode gives it a refresh action that reloads and recentres the visible
            // fragments.
            if (requiredMode == 1) {
                updateSortIcon(myPreferencesManager.loadIntPreferences("maplist_sort_type"));
                locationButton.setVisibility(View.GONE);
                sortButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleSortType();
                    }
                });
            } else {
                sortButton.setImageResource(R.drawable.ic_gamepad_white_24dp);
                sortButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshAll();
                    }
                });
            }
        }
    }

    /**
     * Lays out the floating map and sort buttons for a mode: 1 for the list, 0 for a map.
     */
    protected void updateMenuItems(int requiredMode) {
        // The location button is not laid out here, so its mode is set by separate calls to
        // layoutMyLocationButton.
        layoutMapButton(requiredMode);
        layoutSortButton(requiredMode);
    }

    /**
     * Opens a row's point (its "server_id", on the map "map_id") alone on the map screen,
     * centred on it.
     */
    public void showOnMap(HashMap<String, String> item) {
        // These extras are what onCreate reads back: "url" becomes mapId, "map_trigger" opens the
        // online map tab and "is_need_map_center" sets needMapCenter.
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("server_id", item.get("server_id"));
        intent.putExtra("url", item.get("map_id"));
        intent.putExtra("map_trigger", "online_map");
        intent.putExtra("is_need_map_center", true);
        startActivity(intent);
    }

    private void updateSortIcon(int sortType) {

        if (sortType == 1) {
            // The icon offers the other sort. Sorted by name (1) it offers the distance sort: a
            // miles icon for the US and GB, a kilometre icon elsewhere. Sorted by distance, A–Z.
            if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				sortButton.setImageResource(R.drawable.ic_az_distance_mi);
            } else {
                sortButton.setImageResource(R.drawable.ic_az_distance);
            }
        } else {
            sortButton.setImageResource(R.drawable.ic_az_sort);
        }
    }

    /**
     * Flips the stored sort type between 1 and 0, where any value other than 1 counts as 0 and
     * becomes 1, then updates the icon and re-sorts the list.
     */
    private void toggleSortType() {
        int type = 0;
        if (myPreferencesManager.loadIntPreferences("maplist_sort_type") == 1) {
            myPreferencesManager.saveIntPreferences("maplist_sort_type", 0);
            type = 0;
        } else {
            myPreferencesManager.saveIntPreferences("maplist_sort_type", 1);
            type = 1;
        }
        updateSortIcon(type);

        BaseAdapter listAdapter = getListAdapter();
        // Only a MapListAdapter is re-sorted here; other adapters keep their order until the
        // subclass refreshes them.
        if (listAdapter != null && listAdapter instanceof MapListAdapter) {
            ((MapListAdapter) listAdapter).setMarkers(listSorter.sortMarkers(locationTracker.getLocation(), mapItems));
        }
    }

    @Override
	public void downloadJSON() {
		MyPreferencesManager sh = new MyPreferencesManager(this);
		// The URL is kept per map, e.g. mapId "7" reads key "map_url_7"; an empty URL sends no
		// request.
		String url = sh.loadStringPreferences("map_url_" + mapId);

		MyTaskGet myTask = new MyTaskGet(this, "MapActivity", null);
		if (!url.equals(""))
			myTask.execute(url);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.info("Get request to onActivityResult");
		// Request 133 is the SearchActivity started from onCreate; a point without a
		// "search_server_id" leaves the map as it is. Request 174 (routing) is not handled here.
		if (requestCode == 133 && resultCode == RESULT_OK && data.getStringExtra("search_server_id") != null) {
			onSearchResult(Integer.valueOf(data.getStringExtra("search_server_id")));
		}
        // Request 1001 carries a purchase flow result, which is passed straight to the billing
        // helper.
        if (requestCode == 1001) {
            billingHelper.handlePurchaseResult(resultCode, data);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// The layout is added at index 0 of the drawer, behind its other children, and must be in
		// place before any findViewById below can find the map views.
		View v = null;
		if (this instanceof EasyMapActivity) {
			v = inflator.inflate(R.layout.easy_map, null, false);
		} else {
			v = inflator.inflate(R.layout.map, null, false);
		}
		mDrawer.addView(v, 0);
		logger.info("Start " + SuperMapActivity.class.getSimpleName());

		// Counts every creation of this screen as an analytics event.
		easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "loads counter", "loads", null).build());

		// listSorter needs the preferences because the sort type is stored there.
		listSorter = new MapHelper(myPreferencesManager);

        if (myPreferencesManager.loadIntPreferences("offline_map_access")==1){
            hasOfflineAccess = true;
        }

        billingHelper = new BillingHelper(this,false);
        billingHelper.schedulePurchaseCheck();

		String mapTriggerTemp = "";

		mapMainLayout = (RelativeLayout) findViewById(R.id.map_main);

		// The location helper is built before the info window helper, which takes it as an
		// argument.
		locationTracker = new LocationHelper(this, secondaryLogTag);
		mapController = new InfoWindowHelper(this, mapMainLayout,
				locationTracker);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			// mapId falls back to "0" both when "url" is missing and when there are no extras at
			// all.
			mapId = bundle.getString("url", "0");
			serverId = bundle.getString("server_id");
			needMapCenter = bundle.getBoolean("is_need_map_center");
			boolean backToMainMenu = bundle.getBoolean("backToMainMenu");
			boolean isNeedShowSearch = bundle.getBoolean("isNeedShowSearch");
			// Search and routing screens are started for results 133 and 174; onActivityResult
			// handles 133.
			if (isNeedShowSearch) {
				Intent intent = new Intent(this, SearchActivity.class);
				if (backToMainMenu) {
					intent.putExtra("backToMainMenu", true);
				}
				this.startActivityForResult(intent, 133);
			}
			routingShown = bundle.getBoolean("isRoutingShow");
			if (routingShown) {
				// Opening with routing stores user map type 2, which getMapSettingType then
				// returns when no "offline_map_type" extra is set.
				myPreferencesManager.saveIntPreferences("map_setting_type_user", 2);

				Intent intent = new Intent(this, RoutingActivity.class);
				if (backToMainMenu) {
					intent.putExtra("backToMainMenu", true);
				}
				this.startActivityForResult(intent, 174);
			}
			mapTriggerTemp = bundle.getString("map_trigger");
		} else {
			mapId = "0";
		}

		progressBar = (ProgressBar) findViewById(R.id.map_indeterminate_bar);

		getMapItems();

		fragmentManager = getSupportFragmentManager();
		switcherLayout = (LinearLayout) findViewById(R.id.map_switcher_layout);
		textQueryLayout = (LinearLayout) findViewById(R.id.map_text_query_layout);
		// Tapping the query bar clears the text filter by applying a null query.
		textQueryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyQuery(null);
			}
		});
		textQuery = (TextView) findViewById(R.id.map_text_query);

		// Each fragment is created once per activity instance and reused by every tab switch.
		if (onlineMapFragment == null) {
			onlineMapFragment = new OnlineMapFragment();
		}

		if (listFragment == null) {
			listFragment = new MapListFragment();
		}

		if (offlineMapFragment == null) {
			offlineMapFragment = new OfflineMapFragment();
		}

		fragmentContainer = (FrameLayout) findViewById(R.id.map_fragment_container);
		listSwitchContainer = (LinearLayout) findViewById(R.id.map_switch_to_list_container);

		offlineSwitchContainer = (LinearLayout) findViewById(R.id.map_switch_to_offline_map_container);
		mapSwitchContainer = (LinearLayout) findViewById(R.id.map_switch_to_map_container);

        titleColor = new ColorsManager(this).getTitleColor();

        listSwitchText = (TextView) findViewById(R.id.map_switch_to_list);
        // Each switch tab gets a state list: light blue while pressed, the title colour otherwise;
        // the WILD_CARD state goes last because the first matching state wins.
        ColorDrawable noPressedDrawable = new ColorDrawable(titleColor);
        ColorDrawable pressedDrawable = new ColorDrawable(
                getResources().getColor(R.color.LightBlue));

        StateListDrawable background = new StateListDrawable();

        background.addState(new int[] { android.R.attr.state_pressed },
                pressedDrawable);
        background.addState(StateSet.WILD_CARD, noPressedDrawable);
        // setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            listSwitchText.setBackground(background);
        } else {
            listSwitchText.setBackgroundDrawable(background);
        }
        if (this instanceof EasyMapActivity) {
            listSwitchText.setText(getString(R.string.directory).toUpperCase());
        } else {
            listSwitchText.setText(listSwitchText.getText().toString()
                    .toUpperCase());
        }

        logger.info("mapTrigger is " + mapTrigger);
        listSwitchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on another tab switches to the list; a second tap on the list in
                // EasyMapActivity clears the items and filter and reloads, which resets the
                // directory.
                if (!mapTrigger.equals("list")) {
                    mapTrigger = "list";
                    showFragmentForTrigger();
                    return;
                }
                if (SuperMapActivity.this instanceof EasyMapActivity) {
                    if (mapItems != null) {
                        mapItems.clear();
                    }
                    EasyMapActivity easyMapActivity = ((EasyMapActivity) SuperMapActivity.this);
                    easyMapActivity.clearListFilter();
                    easyMapActivity.reloadListItems();
                }
            }
        });

        mapSwitchText = (TextView) findViewById(R.id.map_switch_to_map);
        noPressedDrawable = new ColorDrawable(titleColor);
        pressedDrawable = new ColorDrawable(getResources().getColor(
                R.color.LightBlue));

        background = new StateListDrawable();

        background.addState(new int[] { android.R.attr.state_pressed },
                pressedDrawable);
        background.addState(StateSet.WILD_CARD, noPressedDrawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mapSwitchText.setBackground(background);
        } else {
            mapSwitchText.setBackgroundDrawable(background);
        }

        mapSwitchText.setText(mapSwitchText.getText().toString().toUpperCase());
        mapSwitchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already shown does nothing, so no duplicate fragment
                // transaction runs.
                if (!mapTrigger.equals("online_map")) {
                    mapTrigger = "online_map";
                    showFragmentForTrigger();
                }
            }
        });

        offlineSwitchText = (TextView) findViewById(R.id.map_switch_to_offline_map);
        noPressedDrawable = new ColorDrawable(titleColor);
        pressedDrawable = new ColorDrawable(getResources().getColor(
                R.color.LightBlue));

        background = new StateListDrawable();

        background.addState(new int[] { android.R.attr.state_pressed },
                pressedDrawable);
        background.addState(StateSet.WILD_CARD, noPressedDrawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            offlineSwitchText.setBackground(background);
        } else {
            offlineSwitchText.setBackgroundDrawable(background);
        }

        offlineSwitchText.setText(offlineSwitchText.getText().toString()
                .toUpperCase());
        offlineSwitchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mapTrigger.equals("offline_map")) {
                    mapTrigger = "offline_map";
                    showFragmentForTrigger();
                }
            }
        });

        // Shows the tab held in mapTrigger, which starts as "list"; a non-empty "map_trigger"
        // extra then replaces it and a second transaction shows that tab.
        showFragmentForTrigger();

        if (mapTriggerTemp != null && !mapTriggerTemp.equals("")) {
            this.mapTrigger = mapTriggerTemp;
            showFragmentForTrigger();
        }

        downloadHelper = new DownloadHelper(SuperMapActivity.this);

        // The floating buttons are looked up only here, after the first fragment transaction; the
        // layout methods skip a button that is still null.
        sortButton = (SmallCircleView) findViewById(R.id.easy_map_circle_small);
        mapButton = (BigCircleView) findViewById(R.id.easy_map_circle);
        locationButton = (SmallCircleView) findViewById(R.id.easy_map_circle_small_second);

        Helper helper = new Helper(this);
        marginXs = (int) helper.dipToPixel(3);
        marginS = (int) helper.dipToPixel(16);
        marginM = (int) helper.dipToPixel(24);
        marginL = (int) helper.dipToPixel(50);
        marginXl = (int) helper.dipToPixel(72);
        marginXxl = (int) helper.dipToPixel(80);
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed before super.onDestroy so it releases its resources while the
		// activity still exists.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();

        // The billing service is unbound only when the helper holds a bound service, so an unbound
        // helper causes no unbind call.
        if (billingHelper.service != null) {
            unbindService(billingHelper.serviceConnection);
        }
        if (downloadReceiver != null) {
            try {
                // An IllegalArgumentException here means the receiver is not registered; it is
                // only logged.
                unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException e) {
                logger.log(Level.FINE, "IllegalArgumentException", e);
            }
        }

	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		// The 0 written here and the 1 in onResume keep a preference flag telling other code
		// whether this screen is in the foreground.
		myPreferencesManager.saveIntPreferences("isSuperMapActivityResumed", 0);
		downloadHelper.downloading = false;

	}

	/**
	 * Creates the banner once per activity, only in EasyMapActivity and only when shouldShowAds
	 * holds, and adds a 50 dp bottom margin to the fragment container so the banner sits below the
	 * content instead of over it.
	 */
	private void loadBannerAd() {
		if (this instanceof EasyMapActivity) {
			// One banner for the screen; later resumes resume it (onResume).
			if (shouldShowAds() && adView == null) {
				String admobId = myPreferencesManager
						.loadStringPreferences("admob_number_banner");

				adView = new AdView(this);
				adView.setAdUnitId(admobId);
				adView.setAdSize(AdSize.BANNER);

				Helper h = new Helper(this);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragmentContainer
						.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, (int) h.dipToPixel(50));
				fragmentContainer.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The banner is centred at the bottom of the main layout, in the 50 dp the
                // container margin leaves free.
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mapMainLayout.addView(adView, lp1);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

        }

    }

	/**
	 * Ads show only when "is_show_ads" is "1", offline map access has not been bought (0) and a
	 * banner unit id is stored; e.g. "1", 1 and a non-empty id gives no ads.
	 */
	protected boolean shouldShowAds() {
		String showAds = myPreferencesManager
				.loadStringPreferences("is_show_ads");
		int isOfflineAccess = myPreferencesManager
				.loadIntPreferences("offline_map_access");
		String admobId = myPreferencesManager
				.loadStringPreferences("admob_number_banner");
		return showAds.equals("1") && isOfflineAccess == 0
				&& !admobId.equals("");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is loaded before adView.resume(), so on the first resume the new banner is
		// resumed too.
		loadBannerAd();
		if (adView != null) {
			adView.resume();
		}

		myPreferencesManager.saveIntPreferences("isSuperMapActivityResumed", 1);
		// Items are reloaded on each return to the screen, then the offline map file is checked.
		getMapItems();
		updateOfflineMapState();
	}

	/**
	 * Decides from the files on disk whether the offline map exists and tells the offline fragment
	 * and, in EasyMapActivity, the extra views.
	 */
	public void updateOfflineMapState() {
		if (isOfflineMapMissing()) {
			Log.d("SuperMapActivity", "Offline map NOT exist");

			// The download button is wired whenever the offline map is the tab being shown (resumed,
			// also in its first onResume, before the window is attached).
			if (offlineMapFragment != null && offlineMapFragment.isResumed()) {
				offlineMapFragment.startDownload();
			}
			if (this instanceof EasyMapActivity) {
				((EasyMapActivity) SuperMapActivity.this)
						.onOfflineMapMissing();
				((EasyMapActivity) SuperMapActivity.this)
						.updateOfflineMapViews();
			}
		} else {
			Log.d("SuperMapActivity", "Offline map exist");
			// The map view is shown only when the offline tab is the one displayed.
			if (offlineMapFragment != null && offlineMapFragment.isVisible()) {
				if (offlineMapFragment.mapView != null) {
					offlineMapFragment.mapView.setVisibility(View.VISIBLE);
				}
			}

			if (this instanceof EasyMapActivity) {
				((EasyMapActivity) SuperMapActivity.this)
						.onOfflineMapAvailable();
			}
		}
	}

	/**
	 * Derives the download URL from the stored one, e.g. ".../city.zip" becomes ".../city-v2.zip";
	 * String.replace changes every ".zip" occurrence.
	 */
	private String getOfflineMapUrl() {
		String name = myPreferencesManager
				.loadStringPreferences("offline_map_url");
		name = name.replace(".zip", "-v2.zip");
		return name;
	}

	/**
	 * Reloads items and redraws only the visible fragment: the list is re-sorted or left to the
	 * subclass, the online map recentres, and the offline map centres on a route when it has one
	 * or otherwise on the points.
	 */
	public void refreshAll() {
		Log.d("SuperMapActivity", "server id = " + serverId);
		Log.d("SuperMapActivity", "map id = " + mapId);
		getMapItems();

		if (listFragment != null && listFragment.isVisible()) {
            BaseAdapter adapter = getListAdapter();
            if (adapter !=null && adapter instanceof MapListAdapter){
                ((MapListAdapter) adapter).setMarkers(listSorter.sortMarkers(locationTracker.getLocation(),mapItems));
            }else{
                // For adapters other than MapListAdapter, the subclass's location handler
                // refreshes the list with no circle views.
                handleLocation(locationTracker.getLocation(), null, null);
            }
		}
		if (onlineMapFragment != null && onlineMapFragment.isVisible()) {
			onlineMapFragment.refreshMarkers();
			onlineMapFragment.centerMap();
		}
		if (offlineMapFragment != null && offlineMapFragment.isVisible()) {
			offlineMapFragment.refreshMarkers();
			if (offlineMapFragment.routeResponses.size() > 0) {
				offlineMapFragment.centerOnRoute();
			} else {
				offlineMapFragment.centerOnPoints();
			}
		}

	}

	/**
	 * The map counts as missing when no map name is stored or its .map file is absent.
	 */
	private boolean isOfflineMapMissing() {
		String mapName = getOfflineMapName();
		File file = getMapFile(mapName);
		boolean result = !file.exists();
		result = result || mapName.equals("");
		return result;
	}

	/**
	 * The map file sits at <external storage>/<app folder>/<name>-gh/<name>.map, e.g. name "city"
	 * gives ".../city-gh/city.map".
	 */
	private File getMapFile(String mapName) {
		return new File(Environment.getExternalStorageDirectory()
				+ "/mobotex/" + mapName + "-gh/", mapName + ".map");
	}

	public void cancelDownload() {
		downloadHelper.stopDownload(DownloadHelper.VECTOR_MAP);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Location updates stop whenever the screen is no longer visible.
		if (locationTracker != null) {
			locationTracker.stopUpdates();
		}
	}

	/**
	 * Expects the three buttons already found, i.e. called after onCreate.
	 */
	protected void hideFloatingButtons() {
		mapButton.setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);
		locationButton.setVisibility(View.GONE);
	}

	public void showFragmentForTrigger() {

        Log.d("SuperMapActivity", "mapTrigger = " + mapTrigger);
        // The container is emptied in layout before the replace, so the old fragment's views don't
        // linger while the transaction runs.
        fragmentContainer.removeAllViewsInLayout();

        if (mapTrigger.equals("online_map")) {
            // Only the two map tabs record "is_online_map_last", so restoreMapTrigger returns to
            // the last map kind even after the list has been shown.
            myPreferencesManager.saveBooleanPreferences("is_online_map_last", true);

            easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "types counter", "online map", null).build());

            applyOnlineSwitchColors();

            fragmentManager.beginTransaction().replace(R.id.map_fragment_container, onlineMapFragment).commit();
        } else if (mapTrigger.equals("list")) {

            easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "types counter", "list", null).build());

            applyListSwitchColors();

            fragmentManager.beginTransaction().replace(R.id.map_fragment_container, listFragment).commit();
        } else if (mapTrigger.equals("offline_map")) {
            myPreferencesManager.saveBooleanPreferences("is_online_map_last", false);

            easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "types counter", "offline map", null).build());

            applyOfflineSwitchColors();

            fragmentManager.beginTransaction().replace(R.id.map_fragment_container, offlineMapFragment).commit();
        }
    }

	/**
	 * Registers a completion receiver for this map name, then asks DownloadHelper to fetch the zip
	 * with the expected size, the -v2 URL and "<name>.zip" as the file name.
	 */
	public void startOfflineDownload() {
		Log.d("SuperMapActivity", "startDownload");
		String mapName = getOfflineMapName();

		// The receiver of an earlier download is dropped, so one completion unzips once.
		if (downloadReceiver != null) {
			try {
				unregisterReceiver(downloadReceiver);
			} catch (IllegalArgumentException e) {
				logger.log(Level.FINE, "IllegalArgumentException", e);
			}
		}
		downloadReceiver = new MapForgeDownloadReceiver(this,
				downloadHelper, mapName);

		// The receiver is registered before the download begins, so a quick completion or
		// notification tap still reaches it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		registerReceiver(downloadReceiver, filter);
		downloadHelper.beginDownload(getOfflineMapSize(),
				getOfflineMapUrl(), mapName + ".zip", DownloadHelper.VECTOR_MAP, true);
		if (this instanceof EasyMapActivity) {
			((EasyMapActivity) SuperMapActivity.this).onDownloadStarted();
		}
	}

	/**
	 * Strips ".zip" from the stored name, e.g. "city.zip" gives "city"; replaceAll reads the
	 * pattern as a regular expression.
	 */
	protected String getOfflineMapName() {
		String mapName = myPreferencesManager
				.loadStringPreferences("offline_map_name");
		mapName = mapName.replaceAll(".zip", "");
		return mapName;
	}

	/**
	 * The shown tab gets a white container and fully opaque white text; the others get the title
	 * colour and white text at alpha 0x99 (153 of 255).
	 */
	protected void applyOnlineSwitchColors() {
		listSwitchContainer.setBackgroundColor(titleColor);
		offlineSwitchContainer.setBackgroundColor(titleColor);
		mapSwitchContainer.setBackgroundColor(0xFFFFFFFF);

		listSwitchText.setTextColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
		mapSwitchText.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		offlineSwitchText.setTextColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
	}

	protected void applyListSwitchColors() {
		listSwitchContainer.setBackgroundColor(0xFFFFFFFF);
		offlineSwitchContainer.setBackgroundColor(titleColor);
		mapSwitchContainer.setBackgroundColor(titleColor);

		listSwitchText.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		mapSwitchText.setTextColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
		offlineSwitchText.setTextColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
	}

	protected void applyOfflineSwitchColors() {
		listSwitchContainer.setBackgroundColor(titleColor);
		offlineSwitchContainer.setBackgroundColor(0xFFFFFFFF);
		mapSwitchContainer.setBackgroundColor(titleColor);

		listSwitchText.setTextColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
		mapSwitchText.setTextColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
		offlineSwitchText.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
	}

	/**
	 * Switches to the map kind last shown, online when the preference is true and offline
	 * otherwise.
	 */
	public void restoreMapTrigger() {
		boolean isOnlineMapLast = myPreferencesManager
				.loadBooleanPreferences("is_online_map_last");
		if (isOnlineMapLast) {
			mapTrigger = "online_map";
		} else {
			mapTrigger = "offline_map";
		}
		showFragmentForTrigger();
	}

	/**
	 * Takes the bounding box of every item whose latitude and longitude both parse, returns its
	 * centre and carries the matching zoom in the GeoPoint altitude; items missing either value
	 * are skipped.
	 */
	protected GeoPoint computeAllPointsCenter() {
		// The bounds start inverted so the first valid point sets all four; with no valid point
		// they stay put, the centre works out at (-0.5, -0.5) and the span at about 4.29e9, giving
		// zoom 1.
		double maxAverageLongitude = Integer.MIN_VALUE;
		double maxAveragelatitude = Integer.MIN_VALUE;
		double minAverageLongitude = Integer.MAX_VALUE;
		double minAveragelatitude = Integer.MAX_VALUE;
		if (mapItems != null) {
			for (int i = 0; i < mapItems.size(); i++) {
				HashMap<String, String> item = mapItems.get(i);
				double latitude;
				double longitude;
                String latitudeString = item.get("latitude");
                try {
                    latitude = Double.valueOf(latitudeString);
                } catch (NumberFormatException | NullPointerException e) {
                     continue;
                }
                String longitudeString = item.get("longitude");
                try {
                    // Bounds are only updated once both coordinates have parsed, so a point with a
                    // missing or bad latitude or longitude never widens the box.
                    longitude = Double.valueOf(longitudeString);
                    if (latitude < minAveragelatitude) {
                        minAveragelatitude = latitude;
                    }
                    if (latitude > maxAveragelatitude) {
                        maxAveragelatitude = latitude;
                    }
                    if (longitude < minAverageLongitude) {
                        minAverageLongitude = longitude;
                    }
                    if (longitude > maxAverageLongitude) {
                        maxAverageLongitude = longitude;
                    }
                } catch (NumberFormatException | NullPointerException e) {

                }
            }
        }

		// E.g. points (10, 20) and (12, 24) give centre (11, 22), spans 2 and 4, maxDistance 4 and
		// zoom 7.
		double latitude = (maxAveragelatitude + minAveragelatitude) / 2;
		double longitude = (maxAverageLongitude + minAverageLongitude) / 2;

		final GeoPoint gp = new GeoPoint(latitude, longitude);

		int zoom = calculateZoomLevel(maxAveragelatitude, minAveragelatitude,
				maxAverageLongitude, minAverageLongitude);
		gp.setAltitude(zoom);
		return gp;
	}

	/**
	 * Picks the larger of the two signed spans and takes its absolute value, then maps it to a
	 * zoom level: the wider the area, the lower the level.
	 */
	private int calculateZoomLevel(double maxAveragelatitude,
			double minAveragelatitude, double maxAverageLongitude,
			double minAverageLongitude) {
		double latitudeDifference = maxAveragelatitude - minAveragelatitude;
		double longitudeDifference = maxAverageLongitude - minAverageLongitude;
		double maxDistance = Math.abs(latitudeDifference > longitudeDifference ? latitudeDifference
				: longitudeDifference);
		Log.d(logTag, "maxDistance= " + maxDistance);
		int zoom = 1;
		// Each band includes its lower bound, e.g. 0.056 gives 11 and 0.3 gives 10, while anything
		// below 0.056 gets the closest level, 12.
		if (maxDistance < 0.056) {
			zoom = 12;
		} else if (maxDistance >= 0.056 && maxDistance < 0.23) {
			zoom = 11;
		} else if (maxDistance >= 0.23 && maxDistance < 0.45) {
			zoom = 10;
		} else if (maxDistance >= 0.45 && maxDistance < 0.9) {
			zoom = 9;
		} else if (maxDistance >= 0.9 && maxDistance < 4) {
			zoom = 8;
		} else if (maxDistance >= 4 && maxDistance < 8) {
			zoom = 7;
		} else if (maxDistance >= 8 && maxDistance < 16) {
			zoom = 6;
		} else if (maxDistance >= 16 && maxDistance < 32) {
			zoom = 5;
		} else if (maxDistance >= 32 && maxDistance < 64) {
			zoom = 4;
		} else if (maxDistance >= 64 && maxDistance < 128) {
			zoom = 3;
		} else if (maxDistance >= 128 && maxDistance < 256) {
			zoom = 2;
		} else if (maxDistance >= 256) {
			zoom = 1;
		}
		return zoom;
	}

	/**
	 * Zoom for the border box stored in four preferences; e.g. left 10, right 12, bottom 40, top
	 * 41 give spans 2 and 1 and zoom 8.
	 */
	protected int computeBorderZoom() {
		double maxAveragelatitude = 0.0;
		double minAveragelatitude = 0.0;
		double maxAverageLongitude = 0.0;
		double minAverageLongitude = 0.0;

		String leftText = myPreferencesManager.loadStringPreferences("map_border_left");
		String bottomText = myPreferencesManager.loadStringPreferences("map_border_bottom");
		String rightText = myPreferencesManager.loadStringPreferences("map_border_right");
		String topText = myPreferencesManager.loadStringPreferences("map_border_top");
		// Double с пустой строки вылетает
		if (leftText != null && !leftText.equals("")) {
            try {
                minAveragelatitude = Double.parseDouble(leftText);
            } catch (NumberFormatException e) {

            }
        }

        if (bottomText != null && !bottomText.equals("")) {
            try {
                maxAverageLongitude = Double.parseDouble(bottomText);
            } catch (NumberFormatException e) {

            }
        }

        if (rightText != null && !rightText.equals("")) {
            try {
                maxAveragelatitude = Double.parseDouble(rightText);
            } catch (NumberFormatException e) {

            }
        }

        if (topText != null && !topText.equals("")) {
            try {
                minAverageLongitude = Double.parseDouble(topText);
            } catch (NumberFormatException e) {

            }
        }

		// East minus west and north (top) minus south (bottom), so both spans are positive and the
		// larger one decides. Any border that was empty or unparseable stays at 0.0.
		return calculateZoomLevel(maxAveragelatitude, minAveragelatitude, minAverageLongitude, maxAverageLongitude);
	}

	/**
	 * Puts each pair in order first, so the corners may come in either order: (10, 20, 11, 22) and
	 * (11, 22, 10, 20) both give centre (10.5, 21) and zoom 8 from the span of 2.
	 */
	protected GeoPoint getBoundsCenter(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
		double minLat, maxLat;
		if (minLatitude > maxLatitude) {
			maxLat = minLatitude;
			minLat = maxLatitude;
		} else {
			maxLat = maxLatitude;
			minLat = minLatitude;
		}
		double maxLng, minLng;
		if (minLongitude > maxLongitude) {
			maxLng = minLongitude;
			minLng = maxLongitude;
		} else {
			maxLng = maxLongitude;
			minLng = minLongitude;
		}
		final GeoPoint gp = new GeoPoint((maxLat + minLat) / 2,
				(maxLng + minLng) / 2);
		gp.setAltitude(calculateZoomLevel(maxLat, minLat, maxLng, minLng));
		return gp;
	}

    /**
     * A non-zero "offline_map_type" extra wins as given; otherwise a user setting of 1 or 2 is
     * used, and failing that a non-zero server setting gives 2 and zero gives 1.
     */
    protected int getMapSettingType() {
        Bundle bundle = getIntent().getExtras();
        int offlineMapType = 0;
        if (bundle != null) {
            offlineMapType = bundle.getInt("offline_map_type");
        }
        int t = 1;
        if (offlineMapType == 0) {
            t = myPreferencesManager.loadIntPreferences("map_setting_type_user");
            if (t != 1 && t != 2) {
                t = myPreferencesManager
                        .loadIntPreferences("map_setting_type_server");
                if (t != 0) {
                    t = 2;
                } else {
                    t = 1;
                }
            }
        } else {
            t = offlineMapType;
        }
        return t;
    }

	public void restartApp() {
		Helper.restartApp(this);
	}

	/**
	 * Asks for the offline map purchase when needsPurchase holds, skipping once right after
	 * routing was opened from the intent.
	 */
	protected void showPurchaseDialog() {
		if (needsPurchase()) {

            if (routingShown){
                routingShown = false;
            }else{
                int counter = myPreferencesManager
                        .loadIntPreferences("offline_map_show_calculate_counter");
                // The counter rises on every shown dialog: the first four offer a free try with
                // the count left, e.g. "(4)" on the first and "(1)" on the fourth, and from the
                // fifth only buying or cancelling is offered.
                counter++;
                myPreferencesManager.saveIntPreferences(
                        "offline_map_show_calculate_counter", counter);
                if (counter < 5) {
                    easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "free", "loads", null).build());
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                    dlgAlert.setCancelable(false);
                    dlgAlert.setMessage(getString(R.string.buy_access_or_use_it_free));
                    dlgAlert.setPositiveButton(getString(R.string.buy), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "free", "press buy", null).build());
                            billingHelper.onBuyClicked();
                            if (offlineMapFragment != null) {
                                // pendingReroute tells the offline fragment whether the route
                                // should be worked out again once the purchase flow ends.
                                offlineMapFragment.pendingReroute = true;
                            }
                        }
                    });
                    dlgAlert.setNegativeButton(getString(R.string.try_for_free) + " (" + (5 - counter) + ")", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "free", "press try for free", null).build());
                            if (offlineMapFragment != null) {
                                offlineMapFragment.pendingReroute = false;
                            }
                        }
                    });

                    AlertDialog alert = dlgAlert.show();
                    // The billing helper receives the open dialog so a purchase check can act on
                    // it.
                    billingHelper.checkPurchases(alert);
                } else {
                    easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "only paid", "loads", null).build());
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                    dlgAlert.setCancelable(false);
                    dlgAlert.setMessage(getString(R.string.click_buy));
                    dlgAlert.setPositiveButton(getString(R.string.buy), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "only paid", "press buy", null).build());
                            billingHelper.onBuyClicked();
                            if (offlineMapFragment != null) {
                                offlineMapFragment.pendingReroute = true;
                            }
                        }
                    });
                    dlgAlert.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "only paid", "press cancel", null).build());
                            // Cancelling the paid-only dialog switches to the online map tab.
                            mapTrigger = "online_map";
                            if (offlineMapFragment != null) {
                                offlineMapFragment.pendingReroute = false;
                            }
                            showFragmentForTrigger();
                        }
                    });

                    AlertDialog alert = dlgAlert.show();
                    billingHelper.checkPurchases(alert);
                }
            }



		}
	}

	/**
	 * Purchase is required only when access is unpaid, the device language differs from the stored
	 * start language, "is_offline_map_paid" is not "0" and a start language is stored; e.g. access
	 * 0, "en" against "de" and flag "1" give true.
	 */
	private boolean needsPurchase() {
		int offlineMapAccessPayed = myPreferencesManager
				.loadIntPreferences("offline_map_access");
		String offLinePurchaseRequired = myPreferencesManager
				.loadStringPreferences("is_offline_map_paid");
		String defaultLanguage = myPreferencesManager
                .loadStringPreferences("start_default_language");
		String currentLanguage = Locale.getDefault().getLanguage();
		boolean needsPurchase = offlineMapAccessPayed != 1
				&& !currentLanguage.equals(defaultLanguage)
				&& !offLinePurchaseRequired.equals("0")
				&& !defaultLanguage.equals("");
		return needsPurchase;
	}

	/**
	 * OK applies whatever was typed, empty text included, as the query; cancel leaves the current
	 * filter.
	 */
	protected void showTextSearchDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(getString(R.string.eanter_text));
		final EditText input = new EditText(this);
		input.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				applyQuery(input.getText().toString());
			}
		});

		alert.setNegativeButton(getString(R.string.default_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

	/**
	 * Stores the current tab under a fixed key so the route screen can read which tab was active.
	 */
	public void saveTriggerForRoute() {
		myPreferencesManager.saveStringPreferences(
				"map_trigger_for_add_point_to_route", mapTrigger);
	}

	protected void unzipOfflineMap() {
		Log.d("SuperMapActivity", "Start unzip");
		String mapName = getOfflineMapName();
		File zipFile = new File(Environment.getExternalStorageDirectory()
				+ "/mobotex/" + mapName + ".zip");
		Log.d("SuperMapActivity", "Start unzip");
		Log.d("SuperMapActivity",
				"!getMapFile(mapFileName).exists() = "
						+ !getMapFile(mapName).exists());
		Log.d("SuperMapActivity",
				"zipFile.exists() = " + zipFile.exists());
		Log.d("SuperMapActivity", "zipFile.length()==getMapDataSize() = "
				+ (zipFile.length() == getOfflineMapSize()));
		Log.d("SuperMapActivity",
				"zipFile.length() = " + zipFile.length());
		Log.d("SuperMapActivity",
				"getMapDataSize() = " + getOfflineMapSize());
		// Unzips only when the .map file is absent and the zip's byte length equals the stored
		// size exactly; with no stored size that is 0, so a non-empty zip is left as it is.
		if (!getMapFile(mapName).exists() && zipFile.exists()
                && zipFile.length() == getOfflineMapSize()) {
            Log.d("SuperMapActivity", "Start unzip 2");
            UnZipHelper unZipHelper = new UnZipHelper();
            unZipHelper.unzipFile(SuperMapActivity.this, zipFile,
                    null, null, easyTracker);
        }
    }

    /**
     * Reads the expected zip size, giving 0 when the preference is empty, null or not a number.
     */
    protected float getOfflineMapSize() {
        String fileSize = myPreferencesManager.loadStringPreferences("offline_map_file_size_v2");
        float size = 0;
        if (fileSize != null && !fileSize.equals("")) {
            try {
                size = Float.parseFloat(fileSize);
            } catch (NumberFormatException e) {
            }
        }
        return size;
    }

    /**
     * Stores the chosen point's id; from the list it switches to the online map, while on a map
     * tab only serverId and mapType change.
     */
    public void onSearchResult(int id) {
        mapType = "Normal";
        serverId = String.valueOf(id);
        if (mapTrigger.equals("list")) {
            mapTrigger = "online_map";
            showFragmentForTrigger();
            applyOnlineSwitchColors();
        }
    }
}
