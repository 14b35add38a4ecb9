/*
 * Walks the app one screen at a time. Each step builds the activity named by the pending intent,
 * then runs settle so looper work and started IntentServices complete. If the activity is not
 * finishing, the step prints it. The next intent is taken from the activity's shadow or, when that
 * is empty, from the application's shadow. At most eight steps run. The last activity that was not
 * finishing is drawn to a bitmap before the server stops.
 */
package com.beldario.appid1585;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * README's start command (not a test: surefire runs it only when asked with -Dtest=StartApp). It plays the
 * host: boots the app from its launcher with the stand-in server up, follows the activities and services it
 * starts, prints each screen's activity and visible texts, and writes target/screen.png of the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The walk starts from the first launcher activity the package manager resolves for this
		// package. get(0) throws if there is none.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Intent next = launcher.setClassName(app, info.activityInfo.name);
		Activity shown = null;
		// The eight-step limit ends the walk even when screens keep starting one another.
		for (int step = 0; step < 8 && next != null; step++) {
			Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			settle(app);
			// An activity that finished during setup is not printed, but its started intent is
			// still followed.
			if (!activity.isFinishing()) {
				shown = activity;
				System.out.println("== " + activity.getClass().getSimpleName());
				printTexts(activity.getWindow().getDecorView());
			}
			next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				// Intents started through the application context are recorded on the
				// application's shadow, not the activity's.
				next = shadowOf(app).getNextStartedActivity();
			}
		}
		if (shown != null) {
			View root = shown.getWindow().getDecorView();
			// Each side is clamped to at least 1 pixel because createBitmap rejects a zero width
			// or height, which a view that was never laid out reports.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(System.getProperty("buildDir", "target") + "/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		StandInServer.stop();
	}

	/** Lets network replies arrive and runs the services the app starts, as the platform would. */
	private static void settle(Application app) throws Exception {
		// Thirty rounds of idle, service runs and a 100 ms sleep give background requests about
		// three seconds to post their results to the main looper.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			// Drains the queue of started services and stops at a null intent or one without a
			// component. Only IntentService subclasses are run, through handleIntent on this
			// thread.
			while ((service = shadowOf(app).getNextStartedService()) != null && service.getComponent() != null) {
				Class<?> type = Class.forName(service.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(type)) {
					Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent();
				}
			}
			Thread.sleep(100);
		}
	}

	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped, so texts set inside it are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
