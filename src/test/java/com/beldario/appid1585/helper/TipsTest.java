/*
 * Opens each tip screen with its tip_key extra and checks the message it shows. Its button must
 * finish the screen and store 1 under that tip's flag, so the tip is not shown again. The
 * notification screen must finish as soon as it is set up.
 */
package com.beldario.appid1585.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1585.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {
	Application app = RuntimeEnvironment.getApplication();

	/** The tip screen, its key, the text it shows and the flag its button sets. */
	static final Object[][] TIPS = {
		{TipLeftRightActivity.class, 0, R.string.tip_contact_page, "tip_contact_page"},
		{TipRightCornerActivity.class, 0, R.string.generate_new_route, "tip_routes_key_generate"},
		{TipRightCornerActivity.class, 1, R.string.add_point_from_favorite, "tip_routes_key_add_point"},
		{TipRightCornerActivity.class, 2, R.string.show_route_between_points, "tip_routes_draw_offline"},
		{TipTabActivity.class, 1, R.string.tip_search, "tip_tab_key_search"},
		{TipTabActivity.class, 2, R.string.tip_map, "tip_tab_key_map"},
	};

	/**
	 * Depth-first search that returns v itself when it matches, otherwise the first match among
	 * its children in order, or null when there is none.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void eachTipShowsItsTextAndIsDismissedForGood() {
		MyPreferencesManager prefs = new MyPreferencesManager(app);
		for (Object[] tip : TIPS) {
			Intent intent = new Intent(app, (Class<?>) tip[0]).putExtra("tip_key", (Integer) tip[1]);
			Activity a = Robolectric.buildActivity(((Class<?>) tip[0]).asSubclass(Activity.class), intent).setup().get();
			View content = a.findViewById(android.R.id.content);
			// Button extends TextView, so the message must come before the button in depth-first
			// order for this lookup to find the message.
			assertEquals(app.getString((Integer) tip[2]), ((TextView) find(content, TextView.class)).getText().toString());
			find(content, Button.class).performClick();
			assertTrue(a.isFinishing());
			// All rows share one preferences store, and each row checks its own flag.
			assertEquals((String) tip[3], 1, prefs.loadIntPreferences((String) tip[3]));
		}
	}

	@Test
	public void notificationScreenClosesAtOnce() {
		assertTrue(Robolectric.buildActivity(NotificationActivity.class).setup().get().isFinishing());
	}
}
