/*
 * Runs the app's start sequence from MainStart through StartActivity and CopyDatabaseService
 * against StandInServer. The server offers a copy of the main database in served and, in one test,
 * an update apk. follow and startActivity build each activity the previous one started and poll
 * the main looper while StartActivity's network work finishes; runCopyService then runs the copy
 * service as the platform would. Tests set the kept hash, free storage and server files
 * beforehand, then check preferences, the next started activities and the markers in
 * main1585.sqlite. @After deletes both served files.
 */
package com.beldario.appid1585.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.map_module.MapDownloadTest;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapDownloadTest.LegacyStorageRequest.class) // DownloadManager takes /mobotex/ as for this app's target SDK
public class LaunchTest {

	final Application app = RuntimeEnvironment.getApplication();
	final MyPreferencesManager prefs = new MyPreferencesManager(app);
	/**
	 * The database file StandInServer offers; installAndServe fills it, and a test may edit it
	 * before launching.
	 */
	final File served = new File(StandInServer.filesDir(), "main1585.sqlite");

	@Before
	public void start() throws Exception {
		StandInServer.start();
		// Ample free blocks by default; tooLittleSpaceForAnUpdateStartsWithTheInstalledDatabase
		// registers smaller figures over these.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void stop() {
		served.delete();
		new File(StandInServer.filesDir(), "appid1585-v2.apk").delete();
		StandInServer.stop();
	}

	/** The activity the last started intent names, created and resumed. */
	public static Activity follow(Intent intent) throws Exception {
		// Loads the class named in the intent and builds it through create, start and resume with
		// that intent; asSubclass throws ClassCastException if the class is not an Activity.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** StartActivity, from the launcher (or from the map it opens), once the start data is handled. */
	static StartActivity startActivity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity a = follow(shadowOf(app).getNextStartedActivity());
		// A start may open the map first and StartActivity after it, so in that case one more
		// intent is followed.
		if (a instanceof EasyMapActivity) a = follow(shadowOf(app).getNextStartedActivity());
		StartActivity start = (StartActivity) a;
		// Polls at most 200 times with 50 ms pauses, about 10 s, until StartActivity finishes or
		// holds a new hash. Each pass idles the main looper so replies posted from network threads
		// get handled.
		for (int i = 0; i < 200 && !start.isFinishing() && start.newHash.equals(""); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return start;
	}

	public static StartActivity launch() throws Exception {
		// Building MainStart starts StartActivity through the application, where startActivity
		// picks it up.
		Robolectric.buildActivity(MainStart.class).setup();
		return startActivity();
	}

	/** Runs the service StartActivity started, as the platform would. */
	public static void runCopyService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = null;
		// When several copy service starts exist the last one wins; if there are none, intent
		// stays null.
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			if (new ComponentName(app, CopyDatabaseService.class).equals(started.getComponent())) intent = started;
		}
		// onHandleIntent is called directly, so the copy runs on the test thread and is complete
		// when this returns.
		Robolectric.buildIntentService(CopyDatabaseService.class, intent).create().get().onHandleIntent(intent);
	}

	String next() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Returns the class name relative to the app package, such as
		// ".start.TouristOrResidentActivity", or null once no started activity is left.
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	/** Installs the shipped database and serves a copy of it as the server's. */
	void installAndServe() throws Exception {
		ShippedDb.install(app);
		// REPLACE_EXISTING lets it overwrite a served file that is already there.
		Files.copy(app.getDatabasePath("main1585.sqlite").toPath(), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	static void click(View button) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	int count(String where, String... args) {
		// Counts marker rows in the installed main database that match where and args; each call
		// opens its own MarkersTable.
		return new MarkersTable(app, "main1585.sqlite").select(new String[]{"id"}, where, args).size();
	}

	@Test
	public void firstStartWithoutDatabaseInstallsTheShippedOneAndOpensTheMapOnce() throws Exception {
		StartActivity start = launch();
		assertTrue(start.isFinishing());
		// The phone number comes from the start data and is saved by the time StartActivity
		// finishes.
		assertEquals("+78120000000", prefs.loadStringPreferences("telephone"));
		runCopyService();
		// The copy service opens the tourist-or-resident question and then the map with the
		// offline_map trigger, and nothing after them.
		assertEquals(".start.TouristOrResidentActivity", next());
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(EasyMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("offline_map", map.getStringExtra("map_trigger"));
		assertNull(next());
		// Nine markers with map_id above 0 come from the installed shipped database.
		assertEquals(9, count("map_id>?", "0"));
	}

	@Test
	public void turningTheScreenWhileTheStartDataLoadsHandlesItOnce() throws Exception {
		Deque<Runnable> loads = new ArrayDeque<>();
		// AsyncTask bodies are queued instead of run, so the activity can be recreated while its
		// load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Robolectric.buildActivity(MainStart.class).setup();
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// Recreating in the middle acts as a screen turn, so both the old and the new instance may
		// have queued loads.
		start.recreate();
		// Runs every queued load, including any queued by earlier runs, and idles after each so
		// that its results are posted.
		while (!loads.isEmpty()) {
			loads.poll().run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(start.get().isFinishing());
		// A single copy service start across both instances proves the start data was handled
		// once.
		assertEquals(1, shadowOf(app).getAllStartedServices().stream()
				.filter(i -> new ComponentName(app, CopyDatabaseService.class).equals(i.getComponent())).count());
	}

	@Test
	public void upToDateHashKeepsTheDatabaseAndOpensTheAnnouncedUpdate() throws Exception {
		installAndServe();
		// The kept hash is the served file's MD5 as 32 lowercase hex digits. %032x restores the
		// leading zeros that BigInteger drops, so the value equals the served file's hash.
		prefs.saveStringPreferences("sqlite_hash_1585",
				String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(served.toPath())))));
		// An apk for account version 2 on the server is what the start announces as an update.
		new File(StandInServer.filesDir(), "appid1585-v2.apk").createNewFile();
		StartActivity start = launch();
		assertTrue(start.isFinishing());
		// No download id was stored for the database.
		assertEquals(0, prefs.loadLongPreferences("download_helper_enqueue_db"));
		Intent next = shadowOf(app).getNextStartedActivity();
		// The started activity carries the announced version 2, and following it shows the update
		// dialog.
		assertEquals(2, next.getIntExtra("account_version", 0));
		follow(next);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.start_have_update), shadowOf(dialog).getMessage());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(2, prefs.loadIntPreferences("account_version"));
		assertEquals("market://details?id=com.beldario.appid1585", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void changedHashInstallsTheDownloadedDatabaseKeepingFavourites() throws Exception {
		installAndServe();
		// "old" cannot equal the served file's hash, so the start fetches the server's database.
		prefs.saveStringPreferences("sqlite_hash_1585", "old");
		ContentValues favourite = new ContentValues();
		favourite.put("name", "Russian Museum");
		favourite.put("latitude", 59.9386);
		favourite.put("longitude", 30.3322);
		favourite.put("server_id", 102);
		favourite.put("favorite", "1");
		// A favourite in the user table for server id 102; after the swap, the installed markers
		// must still flag it.
		new UserTable(app).insert(favourite);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(served.getPath(), null, 0);
		// The server's copy gains a marker the shipped one lacks, so finding it after the copy
		// proves the downloaded file was installed.
		db.execSQL("INSERT INTO markers (name, latitude, longitude, server_id, map_id) VALUES ('Faberge Museum', 59.9348, 30.3432, 104, 1)");
		db.close();
		StartActivity start = launch();
		long id = prefs.loadLongPreferences("download_helper_enqueue_db");
		// DownloadManager fetches the file into <external>/mobotex/ and reports success
		DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		File file = new File(Environment.getExternalStorageDirectory(), "mobotex/main.sqlite");
		file.getParentFile().mkdirs();
		// The test does DownloadManager's part itself: it reads the requested URI from
		// StandInServer and writes the file where the download would land.
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
			Files.copy(in, file.toPath());
		}
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The completion broadcast with the request id lets StartActivity find the successful
		// status and go on.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(start.isFinishing());
		runCopyService();
		assertEquals(1, count("name=?", "Faberge Museum"));
		assertEquals(1, count("server_id=? AND favorite=?", "102", "1"));
		// The new hash is kept after the install, and the downloaded file is removed.
		assertEquals(start.newHash, prefs.loadStringPreferences("sqlite_hash_1585"));
		assertFalse(file.exists());
	}

	@Test
	public void tooLittleSpaceForAnUpdateStartsWithTheInstalledDatabase() throws Exception {
		installAndServe(); // installed, but with no hash kept: the start checks the server's database first
		// 10 blocks with 1 free leave too little room, so the start skips the download without
		// asking and opens the map.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10, 1, 1);
		StartActivity start = launch();
		assertTrue(start.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, prefs.loadLongPreferences("download_helper_enqueue_db"));
		assertEquals(".map_module.easymap.EasyMapActivity", next());
	}

	@Test
	public void anEnteredAppIdWithItsDatabaseInstalledOpensTheMap() throws Exception {
		ShippedDb.install(app);
		EnterAppIdActivity enter = Robolectric.buildActivity(EnterAppIdActivity.class).setup().get();
		((EditText) enter.findViewById(R.id.enter_app_id_editText)).setText("1585");
		click(enter.findViewById(R.id.enter_app_id_button));
		// The entered app id is saved before StartActivity opens, and startActivity then follows
		// it.
		assertEquals("1585", prefs.loadStringPreferences("APP_ID"));
		StartActivity start = startActivity();
		assertTrue(start.isFinishing());
		assertEquals(".map_module.easymap.EasyMapActivity", next());
	}

	@Test
	public void firstRunAsksTouristOrResidentThenTravelDates() throws Exception {
		launch();
		runCopyService();
		Activity choice = follow(shadowOf(app).getNextStartedActivity());
		// Choosing tourist stores status 1, turns off invitation_cars and schedules an alarm
		// before the dates screen opens.
		click(choice.findViewById(R.id.tourist_or_not_tourist_button));
		assertEquals(1, prefs.loadIntPreferences("user_status_tourist_or_not"));
		assertFalse(prefs.loadBooleanPreferences("invitation_cars"));
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		Activity dates = follow(shadowOf(app).getNextStartedActivity());
		for (int button : new int[]{R.id.tourist_with_date_start_date, R.id.tourist_with_date_end_date}) {
			click(dates.findViewById(button));
			// Each date button opens a picker whose positive button keeps its default, today's
			// date, as the start date check below shows.
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		}
		click(dates.findViewById(R.id.tourist_with_date_next));
		// With both dates chosen, the status becomes 4 and the dates screen finishes.
		assertEquals(4, prefs.loadIntPreferences("user_status_tourist_or_not"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), prefs.loadStringPreferences("tourist_with_date_start_date"));
		assertTrue(dates.isFinishing());
	}
}
