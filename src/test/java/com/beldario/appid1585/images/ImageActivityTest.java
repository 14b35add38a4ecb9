package com.beldario.appid1585.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.map_module.contact_page.PointData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

	@After
	public void tearDown() {
		// The grid test never starts the server, so this stop also runs when no server was
		// started.
		StandInServer.stop();
	}

	@Test
	public void pictureShowsAndReopensFromMemoryWithBrowserButton() throws Exception {
		StandInServer.start();
		// Writes a small file under the name the URL requests, so the server has something to
		// serve.
		Files.write(new File(StandInServer.filesDir(), "issue11-bridge.png").toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		String url = "http://app-server.example/files/issue11-bridge.png";
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new IntentChooser(from, "picture", url, "Bridge");
		ImageActivity image = PointData.start(ImageActivity.class, shadowOf(from).getNextStartedActivity());
		assertEquals("Bridge", image.getSupportActionBar().getTitle());
		// With no click URL, the browser button is hidden.
		assertEquals(View.GONE, image.findViewById(R.id.image_circle).getVisibility());
		// Waits until the loader's memory cache holds any key, meaning the picture has been
		// fetched.
		PointData.waitFor(() -> !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());

		// the cached picture is shown at once; a click URL (as coupons give) adds the browser button
		Intent again = new Intent(from, ImageActivity.class).putExtra("url", url).putExtra("click_url", "http://partner-site.example/");
		image = PointData.start(ImageActivity.class, again);
		// The picture is already cached, so the progress bar is hidden at once.
		assertEquals(View.GONE, image.findViewById(R.id.image_progress_bar).getVisibility());
		// Registering a resolver for exactly this VIEW intent lets the button's intent resolve.
		// The click must start it and leave the image screen open.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://partner-site.example/"));
		shadowOf(image.getPackageManager()).addResolveInfoForIntent(view, browser);
		image.findViewById(R.id.image_circle).performClick();
		assertEquals(view.getData(), shadowOf(image).getNextStartedActivity().getData());
		assertFalse(image.isFinishing());
	}

	@Test
	public void gridOpenedWithoutAuthorsTakesATapWithoutCrashing() {
		// Only pics_urls is given, with no authors. Tapping the first thumbnail must start nothing
		// and must not throw.
		Intent intent = new Intent(PointData.context(), ImagesGridViewActivity.class).putExtra("pics_urls", new String[] {"http://app-server.example/files/a.png"});
		ImagesGridViewActivity grid = PointData.start(ImagesGridViewActivity.class, intent);
		GridView thumbs = (GridView) grid.findViewById(R.id.images_grid_activity_grid);
		thumbs.getAdapter().getView(0, null, thumbs).performClick();
		assertNull(shadowOf(grid).getNextStartedActivity());
	}
}
