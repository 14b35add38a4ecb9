/*
 * Extracts a downloaded zip of offline map data into the zip's own folder on a background
 * AsyncTask, then tells the SuperMapActivity to update its offline map state. unzipFile drives the
 * task, and unzipEntry writes one entry at a time, creating directories as needed. Progress goes
 * to an optional progress bar and label. The archive is deleted only after every entry has been
 * extracted; on any exception it is kept.
 */
package com.beldario.appid1585.helper;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.map_module.SuperMapActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class UnZipHelper {
	final static String LOG_TAG = "UnZipHelper";
	static Logger log;
	static {
		// Logs under SuperMapActivity's class name rather than this class's.
		log = Helper.getMyLog(SuperMapActivity.class.getName());
	}

	private static void createDir(File dir) {
		// A false result from mkdirs becomes an unchecked exception, and unzipFile's catch of
		// Exception stops the whole extraction on it.
		if (!dir.mkdirs()) {
			throw new RuntimeException("Can not create dir " + dir);
		}
	}

	public static void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir)
			throws IOException {

		// reject entries that would be written outside the output directory
		if (outputDir != null) {
			// Comparing canonical paths resolves ".." parts, so an entry such as "../x" falls
			// outside and is refused. The separator suffix stops a sibling such as "out2" from
			// passing as a prefix of "out".
			String outputPath = new File(outputDir).getCanonicalPath();
			String entryPath = new File(outputDir, entry.getName())
					.getCanonicalPath();
			if (!entryPath.equals(outputPath)
					&& !entryPath.startsWith(outputPath + File.separator)) {
				throw new IOException("Zip entry outside target dir: "
						+ entry.getName());
			}
		}

		// A directory entry only creates the folder; an existing folder is left as it is.
		if (entry.isDirectory()) {
			File outFile = new File(outputDir, entry.getName());
			if (!outFile.exists()) {
				createDir(outFile);
			}
			return;
		}

		File outFile = new File(outputDir, entry.getName());
		if (!outFile.getParentFile().exists()) {
			createDir(outFile.getParentFile());
		}

		BufferedInputStream is = new BufferedInputStream(zipfile
				.getInputStream(entry));

		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(
				outFile));

		// Both streams are closed even if the copy throws, output first.
		try {
			IOUtils.copy(is, os);
		} finally {
			os.close();
			is.close();
		}

	}

	public void unzipFile(final SuperMapActivity activity, final File zipFile,
			final ProgressBar progressBarLoadOfflineMap,
			final TextView textProgress, final EasyTracker easyTracker) {
		AsyncTask<File, Integer, Void> unzipTask = new AsyncTask<File, Integer, Void>() {
			@Override
			protected Void doInBackground(File... zipFolder) {
				Log.d(LOG_TAG, "Start unzip");
				ZipFile zf = null;
				try {
					// The archive's parent directory is used as the output directory, so the
					// contents land beside the zip.
					zf = new ZipFile(zipFolder[0]);

					log.info("zipFolder.size()= " + zf.size());
					int zfSize = zf.size();
					Enumeration<? extends ZipEntry> entries = zf.entries();
					int progress = 0;

					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						unzipEntry(zf, entry, zipFolder[0].getParent());
						// This is integer division. With 4 entries each step is 25 and the total
						// ends at 100; with 3 entries each step is 33 and it ends at 99; with more
						// than 100 entries the step is 0.
						progress += 100 / zfSize;
						publishProgress(progress);
					}

				} catch (IOException e) {
					log.log(Level.SEVERE, "IOException", e);
					return null;
				} catch (Exception e) {
					log.log(Level.SEVERE, "Exception", e);
					return null;
				} finally {
					try {
						if (zf != null) zf.close();
					} catch (IOException e) {
					}
				}

				// Reached only when every entry was extracted; a failure returns early and leaves
				// the zip in place.
				zipFolder[0].delete();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.d(LOG_TAG, "Finished unzip");
				easyTracker
						.send(MapBuilder
								.createEvent("map", "vector",
										"unzip through activity finished", null)
								.build());

				// onPostExecute runs on the UI thread even after a failure, so the state is
				// refreshed either way.
				activity.updateOfflineMapState();

				// The map is redrawn only if its fragment exists and is visible.
				if (activity.offlineMapFragment != null
						&& activity.offlineMapFragment.isVisible()) {
					activity.offlineMapFragment.refreshMap();
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Either view may be null, in which case no progress is shown.
				if (progressBarLoadOfflineMap != null && textProgress != null) {

					progressBarLoadOfflineMap.setProgress(values[0]);
					textProgress.setText(values[0] + "%");
				}
			}

		};

		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets this
		// unzip run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					zipFile);
		} else {
			unzipTask.execute(zipFile);
		}
	}

}
