/*
 * Drives the coupon screen end to end, from the settings drawer through the notification choices,
 * the alarm and the fetch service, and checks its rows, buttons and removal. open() and
 * newCouponsArrive() start each screen from the intent that the screen before it launched. row()
 * lays the list out so its children exist before a test reads them. The adapter test calls getView
 * directly with a recycled row to check that nothing stays bound from an earlier coupon.
 */
package com.beldario.appid1585.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.CouponTable;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.images.ImageActivity;
import com.beldario.appid1585.map_module.MapActivity;
import com.beldario.appid1585.notifications.AlarmReceiver;
import com.beldario.appid1585.preferences.SettingsActivity;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InvitationMapActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/**
	 * Installs the shipped database first, because the settings screen and the coupon screen both
	 * read it when they are set up.
	 */
	private ActivityController<InvitationMapActivity> open() throws Exception {
		ShippedDb.install(app);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView drawer = (ListView) settings.findViewById(R.id.left_drawer);
		// Clicks the drawer's third entry (position 2); the coupon screen is then built from
		// whatever intent that click started.
		drawer.performItemClick(null, 2, 0);
		return Robolectric.buildActivity(InvitationMapActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
	}

	/** The user asks for food and events offers in the notification settings; the daily alarm fetches them. */
	private void newCouponsArrive() {
		// A fresh settings screen, whose notifications entry starts the choice screen that the
		// next lines fill in.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_notifications).performClick();
		NotificationSettingsActivity choice = Robolectric.buildActivity(NotificationSettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		((CheckBox) choice.findViewById(R.id.invitation_food)).setChecked(true);
		((CheckBox) choice.findViewById(R.id.invitation_events)).setChecked(true);
		// Next saves the ticked categories and schedules the alarm; the alarm's pending intent is
		// then delivered to the receiver by hand.
		choice.findViewById(R.id.invitation_next_button).performClick();
		new AlarmReceiver().onReceive(app, shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent());
		// The receiver starts the fetch service, which runs here on the test thread through
		// onHandleIntent so that the coupons are stored before this method returns.
		Intent fetch = shadowOf(app).getNextStartedService();
		Robolectric.buildService(InvitationService.class, fetch).create().get().onHandleIntent(fetch);
	}

	/**
	 * Child index equals adapter position only because the list is never scrolled, so its first
	 * visible row is position 0.
	 */
	private View row(ListView list, int position) {
		// Runs pending main-thread work first, so that any adapter change is in place before the
		// layout.
		shadowOf(Looper.getMainLooper()).idle();
		// 480 by 8000 pixels is tall enough to lay out every row of these short lists.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(position);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void offersFillOnReturnWithTheServersCouponsTheirPicturesAndWorkingButtons() throws Exception {
		// The screen fetches and loads pictures from the test server, so the server runs for this
		// whole test and is stopped in tearDown.
		StandInServer.start();
		ActivityController<InvitationMapActivity> screen = open();
		InvitationMapActivity a = screen.get();
		ListView list = (ListView) a.findViewById(R.id.map_listView);
		// Nothing has been fetched yet, so the list is empty and the tip shows instead.
		assertEquals(0, list.getCount());
		assertEquals("Nothing here yet.", ((TextView) a.findViewById(R.id.map_listView_no_user_markers_tip)).getText().toString());

		newCouponsArrive();
		// Coupons stored while the screen was paused appear only after a pause and resume.
		screen.pause().resume();
		assertEquals(2, list.getCount());
		// The two rows come in no fixed order, so row 0's name decides whether Cafe Neva is at
		// position 0 or 1.
		View row = row(list, text(row(list, 0), R.id.invitation_adapter_name).equals("Cafe Neva") ? 0 : 1);
		assertEquals("Cafe Neva", text(row, R.id.invitation_adapter_name));
		assertEquals("-20% on lunch", text(row, R.id.invitation_adapter_text));
		assertEquals("COUPON CODE: LUNCH20", text(row, R.id.invitation_adapter_code));
		assertEquals("Museums", text(row, R.id.invitation_adapter_type));
		ImageView picture = (ImageView) row.findViewById(R.id.invitation_adapter_image);
		// The picture loads in the background, so the test polls until the image view has a
		// drawable.
		ShippedDb.waitFor(() -> picture.getDrawable() != null);
		assertNotNull(picture.getDrawable());

		row.findViewById(R.id.invitation_adapter_phone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:+78120000000", dial.getAction() + " " + dial.getDataString());
		row.findViewById(R.id.invitation_adapter_image).performClick();
		Intent image = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName() + " Cafe Neva", image.getComponent().getClassName() + " " + image.getStringExtra("title"));
		row.findViewById(R.id.invitation_adapter_save).performClick();
		// Saving sets is_favorite to "1" on coupon 17's database row, read straight from the
		// coupon table.
		assertEquals("1", new CouponTable(app).select(new String[]{"is_favorite"}, "coupon_id=?", new String[]{"17"}).get(0).get("is_favorite"));
		row.findViewById(R.id.invitation_adapter_about_top).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		// The about button opens the map with server id "101" and the extra "url" set to "1".
		assertEquals(MapActivity.class.getName() + " 101 1", map.getComponent().getClassName() + " " + map.getStringExtra("server_id") + " " + map.getStringExtra("url"));

		// Removes whichever coupon is at row 0 once the dialog is confirmed; idling then applies
		// the change, leaving one row.
		row(list, 0).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
	}

	@Test
	public void recycledRowShowsItsOwnTextAndNoOtherCouponsButtons() {
		// Three hand-made coupons: the first has a phone, the second has an empty coupon_id and
		// only text, the third has a name and text.
		SparseArray<HashMap<String, String>> items = new SparseArray<HashMap<String, String>>();
		items.put(0, new HashMap<String, String>());
		items.get(0).put("coupon_id", "17");
		items.get(0).put("phone", "+781217");
		items.put(1, new HashMap<String, String>());
		items.get(1).put("coupon_id", "");
		items.get(1).put("text", "Fresh bread");
		items.put(2, new HashMap<String, String>());
		items.get(2).put("coupon_id", "18");
		items.get(2).put("text", "Two for one");
		items.get(2).put("name", "Cinema Aurora");
		InvitationAdapter adapter = new InvitationAdapter(app, items);
		// Row 0's view is passed back in as convertView for item 1, the way a ListView recycles
		// rows.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.invitation_adapter_text).getVisibility());
		row.findViewById(R.id.invitation_adapter_phone).performClick();
		// The recycled row must not keep coupon 17's phone action, so tapping phone starts no
		// activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Recycling the same kind of row for item 2 must show both its text and its name.
		row = adapter.getView(2, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.invitation_adapter_text).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.invitation_adapter_name).getVisibility());
	}
}
