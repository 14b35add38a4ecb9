/*
 * Checks the settings screen. Choices are saved to MyPreferencesManager and read back by a fresh
 * activity, buttons start other screens, and the offline map buttons enqueue DownloadManager
 * requests, cancel them and delete a downloaded map. @Before installs the shipped database, saves
 * the offline map name, URL and size the requests are built from, and registers storage figures
 * for the space check. No download ever runs: the test reads the shadow DownloadManager's requests
 * and creates the map file itself.
 */
package com.beldario.appid1585.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.invitation.NotificationSettingsActivity;
import com.beldario.appid1585.map_module.MapDownloadTest;
import com.beldario.appid1585.start.StartActivity;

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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapDownloadTest.LegacyStorageRequest.class)
public class SettingsActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	MyPreferencesManager prefs = new MyPreferencesManager(app);

	@Before
	public void data() throws Exception {
		ShippedDb.install(app);
		prefs.saveStringPreferences("offline_map_name", "spb.zip");
		prefs.saveStringPreferences("offline_map_url", "http://app-server.example/files/spb.zip");
		prefs.saveStringPreferences("offline_map_file_size_v2", "1048576");
		// 100000 total, free and available blocks on external storage leave room for the
		// 1048576-byte map; LaunchTest uses 10, 1, 1 for the case with too little room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<SettingsActivity> open() {
		return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
	}

	@Test
	public void choicesAreKeptAndButtonsOpenTheirScreens() {
		SettingsActivity a = open().get();
		((Spinner) a.findViewById(R.id.settings_online_type)).setSelection(2);
		// Spinner selection listeners fire from a posted message, so idling is what lets the
		// choice reach the preferences.
		idle();
		a.findViewById(R.id.settings_online_traffic).performClick();
		assertEquals(2, prefs.loadIntPreferences("map_type_online"));
		assertEquals(1, prefs.loadIntPreferences("map_is_traffic_on"));
		a.findViewById(R.id.settings_notifications).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NotificationSettingsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("from_settings", false));
		// A non-empty hash is set first so the button can be seen to clear it.
		prefs.saveStringPreferences("sqlite_hash_1585", "abc");
		a.findViewById(R.id.settings_update_db).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The update button flags a database update, empties the kept hash and restarts at
		// StartActivity, so the next start has no hash to match.
		assertEquals(1, prefs.loadIntPreferences("is_db_need_update"));
		assertEquals("", prefs.loadStringPreferences("sqlite_hash_1585"));
		SettingsActivity again = open().get();
		// Position 2 of the online type spinner reads back as "Satellite", and the traffic box
		// stays checked, on a new activity.
		assertEquals("Satellite", ((Spinner) again.findViewById(R.id.settings_online_type)).getSelectedItem());
		assertTrue(((CheckBox) again.findViewById(R.id.settings_online_traffic)).isChecked());
	}

	@Test
	public void offlineMapsDownloadCancelAndDelete() throws Exception {
		ActivityController<SettingsActivity> controller = open();
		SettingsActivity a = controller.get();
		Button vector = (Button) a.findViewById(R.id.settings_vector_button);
		vector.performClick();
		AlertDialog noWifi = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.default_no_wifi), shadowOf(noWifi).getMessage());
		noWifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = prefs.loadLongPreferences("download_helper_enqueue_vector");
		// The vector map request uses the saved URL with "-v2" before ".zip".
		assertEquals("http://app-server.example/files/spb-v2.zip", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		// While the download is queued, the button offers cancelling with its progress, which
		// stays at 0% because the shadow never advances the download.
		assertEquals("Cancel (0%)", vector.getText().toString());
		vector.performClick();
		// Cancelling removes the request from DownloadManager and restores the Download label.
		assertEquals(0, shadowOf(dm).getRequestCount());
		assertEquals("Download", vector.getText().toString());

		a.findViewById(R.id.settings_mbtiles_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		id = prefs.loadLongPreferences("download_helper_enqueue_raster");
		// The raster request swaps the saved URL's .zip for .mbtiles.
		assertEquals("http://app-server.example/files/spb.mbtiles", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

		File map = new File(Environment.getExternalStorageDirectory(), "mobotex/spb-gh/spb.map");
		map.getParentFile().mkdirs();
		assertTrue(map.createNewFile());
		// After a resume the screen finds the map file, so the vector button turns to Delete.
		controller.pause().resume();
		assertEquals("Delete", vector.getText().toString());
		// AsyncTasks now run on the calling thread, so the deletion finishes within the dialog
		// click and the idle that follows.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		vector.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The whole spb-gh folder is removed, not only the .map file.
		assertFalse(map.getParentFile().exists());
		assertEquals("Download", vector.getText().toString());
	}
}
