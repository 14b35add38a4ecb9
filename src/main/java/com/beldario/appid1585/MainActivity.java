/*
 * Builds the home screen inside the drawer layout inherited from SubActivity. onCreate inflates
 * the main layout, wires the drawer toggle, fills a banner and a menu from the local database,
 * then sets the action bar title from preferences. Menu rows come from MainMenu ordered by
 * buttons_order, and each tappable row passes its type, url and title to IntentChooser. Once the
 * menu is built, a weather request is started from stored center coordinates; displayWeather takes
 * a parsed weather response, shows current temperatures and reveals the forecast widget. If the
 * menu table is missing, update flags are reset and StartActivity is opened instead.
 */
package com.beldario.appid1585;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.database.MainMenu;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.map_module.LocationHelper;
import com.beldario.appid1585.start.StartActivity;
import com.beldario.appid1585.weather.WeatherActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MainActivity extends SubActivity {

    TextView bannerText;
    /**
     * Created in setupDrawer during onCreate; onConfigurationChanged and onPostCreate use it
     * without a null check, so they rely on onCreate having run first.
     */
    protected ActionBarDrawerToggle drawerToggle;
    /**
     * Held only weakly, so each lifecycle method calls get() again and skips the call when the
     * referent is gone.
     */
    WeakReference<LocationHelper> locationHelperRef;
    /**
     * Shared by the click handlers and the error paths; it must be set in onCreate before
     * buildMainLayout runs, since that method and fetchWeatherSafely send events through it.
     */
    EasyTracker tracker;
    /**
     * Filled in buildMainLayout with the tappable database rows in display order; separators and
     * the trailing social-page button are not added.
     */
    public ArrayList<View> menuItemViews = new ArrayList();
    Logger logger = Helper.getMyLog(MainActivity.class.getName());

    /**
     * Any exception from reading preferences or starting the request is caught and reported only
     * as an analytics event, so a weather failure does not interrupt building the main screen.
     */
    private void fetchWeatherSafely() {
        try {
            fetchWeather();
        } catch (Exception exception) {
            this.tracker.send(MapBuilder.createEvent("weather", "error", "set widgets", null).build());
        }
    }

    /**
     * Does nothing unless both stored center coordinates are non-empty. For latitude "55.75" and
     * longitude "37.61" the query becomes q=55.75,37.61, asking for 7 days at a 12-hour step in
     * JSON, and the URL is handed to a MyTaskGet tagged "WeatherWidget".
     */
    private void fetchWeather() {
        String latitude = this.myPreferencesManager.loadStringPreferences("latitude_center");
        if ((latitude != null) && (!latitude.equals(""))) {
            String longitude = this.myPreferencesManager.loadStringPreferences("longitude_center");
            if ((longitude != null) && (!longitude.equals(""))) {
                String weatherUrl = "http://api.worldweatheronline.com/free/v2/weather.ashx?key=YOUR_API_KEY&q=" + latitude + "," + longitude + "&num_of_days=7&tp=12&format=json";
                new MyTaskGet(this, "WeatherWidget").execute(weatherUrl);
            }
        }
    }

    /**
     * The same settings string serves as both the open and close description; registering the
     * toggle as the drawer listener lets it follow the drawer's slide and open state.
     */
    private void setupDrawer() {
        drawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.action_settings, R.string.action_settings);
        mDrawer.setDrawerListener(drawerToggle);
    }

    /**
     * Called once from onCreate after activity_main is attached to the drawer, since every
     * findViewById here targets views in that layout. It fills the banner, then either redirects
     * to StartActivity when the menu table is missing or builds the menu and starts the weather
     * fetch.
     */
    @SuppressLint({"NewApi"})
    public void buildMainLayout() {
        TextView textView = (TextView) findViewById(R.id.main_banner_author);
        textView.setText(this.myPreferencesManager.loadStringPreferences("banner_author"));
        // The banner height is half the screen width: a 1080 px wide display gives a 540 px tall
        // banner. getSize is used from Honeycomb on, and the older getWidth below it.
        Display display = getWindowManager().getDefaultDisplay();
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        ImageView banner_imageView = (ImageView) findViewById(R.id.main_banner);
        banner_imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width / 2));
        ImageLoader imageloader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton, so it is initialized only on first use and
        // later calls reuse that configuration.
        if (!imageloader.isInited()) {
            imageloader.init(ImageLoaderConfiguration.createDefault(this));
        }
        // RGB_565 and integer subsampling reduce bitmap memory, and in-memory caching lets the
        // banner reappear without reloading.
        DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).build();
        String banner_src = this.myPreferencesManager.loadStringPreferences("top_banner_url");
        // A failure to display the banner is logged and otherwise ignored, so the menu below is
        // still built.
        try {
            imageloader.displayImage(banner_src, banner_imageView, options);
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Display Image Exception", exception);
        }

        bannerText = (TextView) findViewById(R.id.main_banner_text);
        bannerText.setText(getString(R.string.app_name));
        LinearLayout menu = (LinearLayout) findViewById(R.id.main_center_menu);
        final MainMenu mainMenu = new MainMenu(this, mainDbFileName);
        // When the table is missing, the database is flagged for update and the stored hash for
        // this app id is blanked. The database is then closed before StartActivity is opened, and
        // no menu or weather fetch is built.
        if (!mainMenu.isTableExists()) {
            Log.d("MainActivity", "Db isn't exist!");
            this.tracker.send(MapBuilder.createEvent("main", "error", "Table MainMenu isn't exist - restart", null).build());
            this.myPreferencesManager.saveIntPreferences("is_db_need_update", 1);
            this.myPreferencesManager.saveStringPreferences("sqlite_hash_" + new Settings().getAppId(this), "");
            mainMenu.closeDatabase();
            startActivity(new Intent(this, StartActivity.class));
        } else {
            // Rows arrive sorted by buttons_order; the loop reads them with get(i), which relies
            // on the rows being keyed 0 to size-1.
            SparseArray<HashMap<String, String>> mainMenu_list = mainMenu.select(new String[]{"icon_url", "title", "type", "url"}, "buttons_order ASC");
            for (int i = 0; i < mainMenu_list.size(); i++) {
                // One dip converted to pixels, used below as the top margin that leaves a thin gap
                // between rows; on a density-2 screen the gap is 2 px.
                final float scale = Helper.dipToPixels(this, 1F);
                LinearLayout.LayoutParams layoutParams;
                View v;
                final HashMap<String, String> menuItem = mainMenu_list.get(i);
                // A row of type "separator" becomes a centered white-on-black label with no click
                // handler and default layout params. Any other type becomes an inflated, tappable
                // row.
                if (menuItem.get("type").equals("separator")) {
                    TextView tv = new TextView(this);
                    v = tv;
                    layoutParams = null;
                    v.setBackgroundColor(Color.BLACK);
                    tv.setTextSize(13);
                    tv.setTextColor(Color.WHITE);
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(menuItem.get("title"));
                } else {
                    v = getLayoutInflater().inflate(R.layout.main_menu_item_type1, null);
                    ImageView img = (ImageView) v.findViewById(R.id.main_menu_item_type1_icon);
                    String icon_url = menuItem.get("icon_url");
                    // The icon loads only for a non-empty URL; otherwise the layout's default
                    // image stays.
                    if (icon_url != null && !icon_url.equals("")) {
                        Picasso.with(this).load(icon_url).into(img);
                    }
                    ((TextView) v.findViewById(R.id.main_menu_item_type1_title)).setText(menuItem.get("title"));
                    // The title doubles as the analytics label. The type is trimmed of surrounding
                    // whitespace before it is passed to IntentChooser.
                    v.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            tracker.send(MapBuilder.createEvent("main", "button_press", menuItem.get("title"), null).build());
                            new IntentChooser(MainActivity.this, menuItem.get("type").trim(), menuItem.get("url"), menuItem.get("title"));
                        }
                    });
                    // Pressed rows show lavender and all other states show white. The empty state
                    // set is added last because a StateListDrawable uses the first matching entry,
                    // and an empty set matches every state.
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    ShapeDrawable shapeDrawable1 = new ShapeDrawable(new RectShape());
                    shapeDrawable1.getPaint().setColor(getResources().getColor(R.color.Lavender));
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawable1);
                    ShapeDrawable shapeDrawable2 = new ShapeDrawable(new RectShape());
                    shapeDrawable2.getPaint().setColor(Color.WHITE);
                    stateListDrawable.addState(new int[0], shapeDrawable2);
                    v.setBackgroundDrawable(stateListDrawable);
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, (int) scale, 0, 0);
                    this.menuItemViews.add(v);
                }
                // Separators are added with the container's default params, so they get no top
                // margin.
                if (layoutParams != null) {
                    menu.addView(v, layoutParams);
                } else {
                    menu.addView(v);
                }
            }

            // Appended after the database rows. It reuses the row layout but gets no pressed-state
            // background and is not added to menuItemViews.
            View fbTitleView = getLayoutInflater().inflate(R.layout.main_menu_item_type1, null);
            ImageView fbButtonImage = (ImageView) fbTitleView.findViewById(R.id.main_menu_item_type1_icon);
            TextView fbButtonText = (TextView) fbTitleView.findViewById(R.id.main_menu_item_type1_title);
            Locale current = Locale.getDefault();
            String languageCode = current.getLanguage();
            // The default locale's language picks the label and icon here and is read again at
            // click time to pick the target page, so the two match as long as the locale does not
            // change in between.
            if (languageCode.equals("ru")) {
                fbButtonText.setText("Группа Вконтакте");
                fbButtonImage.setImageResource(R.drawable.ic_vk);
            } else {
                fbButtonText.setText("Facebook");
                fbButtonImage.setImageResource(R.drawable.icon_fb);
            }
            fbTitleView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Locale current = Locale.getDefault();
                    String languageCode = current.getLanguage();
                    if (languageCode.equals("ru")) {
                        new IntentChooser(MainActivity.this, "site", "https://vk.com/example_group", "");
                    } else {
                        new IntentChooser(MainActivity.this, "site", "https://www.facebook.com/example_page", "");
                    }
                }
            });
            menu.addView(fbTitleView);
            // The database is closed only after every row has been read, and the weather fetch
            // starts only on this successful path.
            mainMenu.closeDatabase();
            fetchWeatherSafely();
        }

    }

    /**
     * Expects the parsed response as a JSONObject whose "data" holds "current_condition" and "weather".
     * Any missing level just skips that part.
     */
    public void displayWeather(Object response) {
        // The five slots match the five days kept below. The click listener captures these arrays
        // and reads them only when tapped, so it passes whatever the loop stored; slots for days
        // absent from the response stay null.
        final String[] maxTemps = new String[5];
        final String[] minTemps = new String[5];

        JSONObject parsedResponse = (JSONObject) response;
        if (parsedResponse != null) {
            JSONObject weatherData = (JSONObject) parsedResponse.get("data");
            if (weatherData != null) {
                JSONArray current_condition = (JSONArray) weatherData.get("current_condition");
                if (current_condition != null) {
                    // Only the first current-condition entry is used.
                    JSONObject current_condition_object = (JSONObject) current_condition.get(0);
                    if (current_condition_object != null) {
                        // With temp_C 21 and temp_F 70, the label reads "21°C | 70°F".
                        String temp_C = current_condition_object.get("temp_C").toString();
                        String temp_F = current_condition_object.get("temp_F").toString();
                        TextView temper = (TextView) findViewById(R.id.main_current_temperature);
                        LinearLayout forecastWidget = (LinearLayout) findViewById(R.id.main_weather_forecast);
                        // The widget becomes visible only once current conditions have been read.
                        forecastWidget.setVisibility(View.VISIBLE);
                        temper.setText(temp_C + "°C | " + temp_F + "°F");

                        forecastWidget.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tracker.send(MapBuilder.createEvent("weather", "widget click", "count", null).build());
                                Intent weatherFullScreen = new Intent(MainActivity.this, WeatherActivity.class);
                                weatherFullScreen.putExtra("maxTemps", maxTemps);
                                weatherFullScreen.putExtra("minTemps", minTemps);
                                startActivity(weatherFullScreen);
                            }
                        });
                    }
                }
                //Our forecast for five days
                JSONArray weather = (JSONArray) weatherData.get("weather");
                if (weather != null) {
                    // The loop visits every entry but stores only indices 0 to 4, so a 7-day
                    // response keeps its first five days.
                    for (int i = 0; i < weather.size(); i++) {
                        if (i < 5) {
                            JSONObject dayForecast = (JSONObject) weather.get(i);
                            if (dayForecast != null) {
                                String max = dayForecast.get("maxtempC").toString();
                                maxTemps[i] = max;
                                String min = dayForecast.get("mintempC").toString();
                                minTemps[i] = min;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The toggle receives configuration changes only from Honeycomb up, matching the guards in
     * onPostCreate and onOptionsItemSelected.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Order matters here. The tracker must exist before buildMainLayout, and the main layout must
     * be inserted at index 0 of the drawer, the content position, before buildMainLayout looks up
     * its views.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.info("onCreate MainActivity");
        // The helper is created with an empty string argument and is referenced only weakly here.
        this.locationHelperRef = new WeakReference(new LocationHelper(this, ""));
        this.tracker = EasyTracker.getInstance(this);
        this.tracker.send(MapBuilder.createEvent("main", "loads counter", "loads", null).build());
        // A non-empty update_url extra from the starting Intent triggers an update prompt;
        // account_version defaults to 0 when the extra is absent.
        final String updateUrl = getIntent().getStringExtra("update_url");
        final int accountVersion = getIntent().getIntExtra("account_version", 0);

        if ((updateUrl != null) && (!updateUrl.equals(""))) {
            new AlertDialog.Builder(this).
                    setMessage(getString(R.string.start_have_update)).
                    setPositiveButton(getString(R.string.default_download), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The new account version is saved only when the user chooses to
                            // download, just before the update URL is opened; cancelling saves
                            // nothing.
                            myPreferencesManager.saveIntPreferences("account_version", accountVersion);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(updateUrl));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException exception) {
                                Toast.makeText(getApplicationContext(), "Sorry, you haven't Google Play!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).
                    setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
        // Inflated without a parent so it can be added to the drawer explicitly below.
        View mainLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_main, null, false);
        this.mDrawer.addView(mainLayout, 0);
        setupDrawer();
        buildMainLayout();
        setActionBarTitle();
    }

    /**
     * The action bar uses the map_actions menu, whose search item is handled in
     * onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item, so the home icon opens or closes
        // the drawer. Only if the toggle declines is the search item checked, and unknown items
        // fall through to the superclass.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (this.drawerToggle != null) && (this.drawerToggle.onOptionsItemSelected(item))) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.map_action_search:
                this.tracker.send(MapBuilder.createEvent("main", "action bar", "search", null).build());
                new IntentChooser(this, "search", "", "");
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Location updates pause and resume with the activity, and onStop calls stopUpdates
     * separately. Each call happens only while the weak reference still holds the helper.
     */
    public void onPause() {
        super.onPause();
        if (locationHelperRef.get() != null) {
            locationHelperRef.get().pauseUpdates();
        }
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.drawerToggle.syncState();
        }
    }

    public void onResume() {
        super.onResume();
        if (locationHelperRef.get() != null) {
            locationHelperRef.get().resumeUpdates();
        }
    }

    public void onStop() {
        super.onStop();
        if (locationHelperRef.get() != null) {
            locationHelperRef.get().stopUpdates();
        }
    }

    /**
     * The title comes from a preference keyed by this app's id: for app id N the key is
     * region_bind_activity_name_N. Without an action bar the title is left unchanged.
     */
    public void setActionBarTitle() {
        String actionBarTitle = myPreferencesManager.loadStringPreferences("region_bind_activity_name_" + new Settings().getAppId(this));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(actionBarTitle);
        }
    }
}
