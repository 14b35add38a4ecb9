package com.beldario.appid1585.helper;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test data: the shipped main database; also an outside app for links and a bounded wait. */
public final class ShippedDb {
	/** Puts the shipped main database where the app opens it (as CopyDatabaseService does). */
	public static void install(Context context) throws IOException {
		File to = context.getDatabasePath("main" + Settings.ID + ".sqlite");
		to.getParentFile().mkdirs();
		InputStream in = context.getAssets().open("en/main.sqlite");
		OutputStream out = new FileOutputStream(to);
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}

	/** An installed app that opens web, market, mail and phone links, so such intents resolve. */
	public static void addBrowser(Context context) {
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Open");
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {Intent.ACTION_VIEW, Intent.ACTION_SENDTO, Intent.ACTION_CALL}) filter.addAction(action);
		for (String scheme : new String[] {"http", "https", "market", "mailto", "tel"}) filter.addDataScheme(scheme);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		pm.addActivityIfNotPresent(browser);
		pm.addIntentFilterForActivity(browser, filter);
	}

	/** Runs the main looper and the clock until done (background replies post there), for at most 15 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
