/*
 * Runs the offline map lifecycle for Saint Petersburg. It starts with a fresh launch onto
 * EasyMapActivity and takes the free try. The package is then enqueued with DownloadManager,
 * progress is shown, and completion leads to the unzip and the map with its markers. Deletion and
 * re-download from settings, unzip by UnZipService while the screen is stopped, and cancel are
 * covered too. The test plays DownloadManager itself. Two shadows lay out request destinations and
 * rebuild query rows, and complete fetches the file over HTTP and broadcasts the finish. Each test
 * starts StandInServer and registers external storage stats first.
 */
package com.beldario.appid1585.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.preferences.SettingsActivity;
import com.beldario.appid1585.start.LaunchTest;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/** The offline map package is the stand-in's (announced in its start data); the test plays DownloadManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapDownloadTest.LegacyStorageRequest.class, MapDownloadTest.PlatformDownloadManager.class})
public class MapDownloadTest {

	/** Its rows read as the platform's do: getInt works on the size columns too. */
	@Implements(DownloadManager.class)
	public static class PlatformDownloadManager extends ShadowDownloadManager {
		/**
		 * Counts query calls, so a test can wait until the app has polled progress a given number
		 * of times; volatile so the test thread sees increments made by the polling code.
		 */
		static volatile int queries;

		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			queries++;
			// The superclass rows are copied into a new cursor holding only id, status, total size
			// and bytes so far, read as long, int, long and long.
			Cursor rows = super.query(query);
			MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
					DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
			while (rows.moveToNext()) {
				cursor.addRow(new Object[] {rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID)),
						rows.getInt(rows.getColumnIndex(DownloadManager.COLUMN_STATUS)),
						rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
						rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))});
			}
			return cursor;
		}
	}

	/**
	 * A request as the platform takes it from an app on legacy external storage (target SDK 22): any folder
	 * of the external storage; its total size stays unknown (-1) until the server tells it.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject DownloadManager.Request request;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String type, String path) {
			// The destination becomes external storage/type/path, and the folder is created first.
			File dir = new File(Environment.getExternalStorageDirectory(), type);
			dir.mkdirs();
			setDestinationFromBase(dir, path);
			// Resets the total size to -1 until the test sets one.
			setTotalSize(-1);
			return request;
		}
	}

	// The app's folder on external storage; downloaded and unzipped files are checked under it.
	final File device = new File(Environment.getExternalStorageDirectory(), "mobotex");
	/** The package the stand-in serves for Saint Petersburg, under the name the app downloads. */
	final File served = new File(StandInServer.filesDir(), "spb-v2.zip");

	@Before
	public void start() throws Exception {
		StandInServer.start();
		// Registers 1000 total, free and available blocks for external storage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	@After
	public void stop() {
		StandInServer.stop();
	}

	/** A fresh start from the launcher on the stand-in's start data: the map screen it opens, on its offline tab. */
	static ActivityController<EasyMapActivity> freshStart() throws Exception {
		LaunchTest.launch();
		LaunchTest.runCopyService();
		Intent next;
		// The loop condition itself takes each next started activity, so the body is empty; it
		// stops at the first intent for EasyMapActivity.
		while (!(next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getComponent().getClassName()
				.equals(EasyMapActivity.class.getName())) {
			// TouristOrResidentActivity first
		}
		ActivityController<EasyMapActivity> screen = Robolectric.buildActivity(EasyMapActivity.class, next).setup();
		MapTestData.idle();
		return screen;
	}

	/** Saint Petersburg's offline map is paid for other languages than Russian: a try for free is taken. */
	static ActivityController<EasyMapActivity> freshStartTryingForFree() throws Exception {
		ActivityController<EasyMapActivity> screen = freshStart();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The prompt must show the buy-access message; the negative button takes the free try.
		assertEquals(MapTestData.context().getString(R.string.buy_access_or_use_it_free), shadowOf(prompt).getMessage().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		return screen;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 200 rounds of a 50 ms sleep plus a looper drain, about 10 s, then fails the
		// test if the condition still does not hold.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			MapTestData.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void click(int button) {
		// Clicks a button of the most recently shown dialog, then drains the looper so its
		// handlers run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		MapTestData.idle();
	}

	/** Presses the offline map's download button, agrees to download without Wi-Fi, returns the request. */
	static ShadowDownloadManager.ShadowRequest startDownload(OfflineMapFragment offline) {
		offline.downloadButton.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		// The app stores its enqueue id under this preference, and the id finds the request the
		// shadow recorded.
		long id = OfflineMapTest.prefs().loadLongPreferences("download_helper_enqueue_vector");
		DownloadManager manager = (DownloadManager) MapTestData.context().getSystemService(Context.DOWNLOAD_SERVICE);
		return shadowOf(shadowOf(manager).getRequest(id));
	}

	/** What DownloadManager does: fetches the URL into the destination, then broadcasts the completion. */
	static void complete(ShadowDownloadManager.ShadowRequest request) throws Exception {
		// Reads the whole response into memory and writes it to the request's destination path.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.write(new File(request.getDestination().getPath()).toPath(), in.readAllBytes());
		}
		// Marks the request as fully received before reporting success, so progress reads 100%.
		request.setBytesSoFar(request.getTotalSize());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The broadcast carries the request id, which is how the app matches the completion to its
		// download.
		MapTestData.context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
		MapTestData.idle();
	}

	@Test
	public void freshStartShowsTheSizeDownloadsUnzipsAndShowsTheMapThenSettingsDeleteAndDownloadAgain() throws Exception {
		EasyMapActivity screen = freshStartTryingForFree().get();
		assertEquals(0, OfflineMapTest.prefs().loadIntPreferences("offline_map_access"));
		OfflineMapFragment offline = screen.offlineMapFragment;
		// Bytes divided by 1048576 with two decimals, e.g. 3,145,728 bytes gives "3.00" and the
		// label "3.00 Mb".
		String size = String.format("%.2f", served.length() / 1048576f);
		assertEquals(size + " Mb", ((TextView) screen.findViewById(R.id.map_osm_fragment_vector_size)).getText().toString());
		assertEquals("Download", offline.downloadButton.getText().toString());
		ShadowDownloadManager.ShadowRequest request = startDownload(offline);
		assertEquals("http://app-server.example/files/spb-v2.zip", request.getUri().toString());
		// A size of 0 until the server tells it: the progress polls go on.
		request.setTotalSize(0);
		request.setStatus(DownloadManager.STATUS_RUNNING);
		// Takes a snapshot of the poll count, then waits for more than two further polls, showing
		// the polling goes on while the size is 0.
		int polled = PlatformDownloadManager.queries;
		waitFor(() -> PlatformDownloadManager.queries > polled + 2);
		// 400 of 1000 bytes gives 40%, as the button text shows.
		request.setTotalSize(1000);
		request.setBytesSoFar(400);
		request.setStatus(DownloadManager.STATUS_RUNNING);
		waitFor(() -> offline.downloadButton.getText().toString().equals("Cancel (40%)"));

		complete(request);
		// The download toolbar hides once the package has been unzipped and the map is shown.
		waitFor(() -> offline.downloadToolbar.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, offline.mapView.getVisibility());
		int markers = 0;
		// Counts only the Marker layers among the map's layers.
		for (Layer layer : offline.mapView.getLayerManager().getLayers()) {
			markers += layer instanceof Marker ? 1 : 0;
		}
		assertEquals(9, markers);
		// The package unzips into the spb-gh folder, and no spb.zip is left in the app folder.
		assertTrue(new File(device, "spb-gh/spb/nodes").isFile());
		assertFalse(new File(device, "spb.zip").exists());

		SettingsActivity settings = MapTestData.choose(screen, SettingsActivity.class, "settings", "", "Settings").get();
		assertEquals("Map size: " + size + " Mb", ((TextView) settings.findViewById(R.id.setting_vector_map_size)).getText().toString());
		Button vector = (Button) settings.findViewById(R.id.settings_vector_button);
		assertEquals("Delete", vector.getText().toString());
		Deque<Runnable> deletion = new ArrayDeque<>();
		// Queued async work is captured in the deque instead of run, so the test can check the
		// files before the deletion task executes.
		ShadowPausedAsyncTask.overrideExecutor(deletion::add);
		vector.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		// The files go on a worker thread, not on the screen's.
		assertTrue(new File(device, "spb-gh").exists());
		// Runs the first captured task, which is expected to be the deletion queued by the dialog.
		deletion.poll().run();
		MapTestData.idle();
		assertFalse(new File(device, "spb-gh").exists());
		// After deletion the same settings button starts a new download of the same URL.
		vector.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		DownloadManager manager = (DownloadManager) MapTestData.context().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("http://app-server.example/files/spb-v2.zip", shadowOf(shadowOf(manager).getRequest(
				OfflineMapTest.prefs().loadLongPreferences("download_helper_enqueue_vector"))).getUri().toString());
	}

	@Test
	public void aStoppedScreenLeavesTheUnzipToTheServiceAndShowsTheMapOnReturn() throws Exception {
		ActivityController<EasyMapActivity> screen = freshStartTryingForFree();
		ShadowDownloadManager.ShadowRequest request = startDownload(screen.get().offlineMapFragment);
		// The screen is stopped before the download completes, so it is not in the foreground when
		// the completion broadcast arrives.
		screen.pause().stop();
		complete(request);
		// Picks the first started service whose component name contains "UnZipService".
		Intent unzip = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.filter(i -> String.valueOf(i.getComponent()).contains("UnZipService")).findFirst().get();
		assertEquals("spb", unzip.getStringExtra("mapFileName"));
		// Runs the unzip synchronously, as the platform would while the screen is away.
		Robolectric.buildIntentService(UnZipService.class, unzip).handleIntent();
		screen.restart().resume();
		MapTestData.idle();
		// On return the screen finds the map already unzipped and hides the download toolbar.
		assertEquals(View.GONE, screen.get().offlineMapFragment.downloadToolbar.getVisibility());
		assertTrue(new File(device, "spb-gh/spb.map").isFile());
	}

	@Test
	public void cancelRemovesTheDownload() throws Exception {
		OfflineMapFragment offline = freshStartTryingForFree().get().offlineMapFragment;
		startDownload(offline);
		// Right after enqueueing, before any progress, the button reads 0%.
		assertEquals("Cancel (0%)", offline.downloadButton.getText().toString());
		// A second click on the same button cancels: the request is removed and the label returns
		// to "Download".
		offline.downloadButton.performClick();
		DownloadManager manager = (DownloadManager) MapTestData.context().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(0, shadowOf(manager).getRequestCount());
		assertEquals("Download", offline.downloadButton.getText().toString());
	}

}
