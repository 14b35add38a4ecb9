/*
 * Tests the list of route days. The days menu sets how many days exist, and each row shows a day's
 * point count, distance, car time and foot time. Tapping a day opens its map with the day's
 * extras. When the number of days shrinks, the screen asks first and then removes the last days
 * together with their points. The activity controller is kept so that a test can pause and resume
 * the screen after writing points straight to the database.
 */
package com.beldario.appid1585.map_module.route;

import static com.beldario.appid1585.map_module.route.RouteData.day;
import static com.beldario.appid1585.map_module.route.RouteData.idle;
import static com.beldario.appid1585.map_module.route.RouteData.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.helper.TipRightCornerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

	ActivityController<RouteActivity> controller;

	RouteActivity open() {
		controller = RouteData.openList();
		return controller.get();
	}

	/** Days menu, the picker turned to n (as a scroll does), OK. */
	static void setDays(RouteActivity a, int n) {
		RouteData.menu(a, R.id.route_list_days);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Calling setValueInternal with true makes the NumberPicker notify its value-change
		// listener, which the public setValue does not do.
		ReflectionHelpers.callInstanceMethod(dialog.findViewById(R.id.route_dialog_picker), "setValueInternal",
				ClassParameter.from(int.class, n), ClassParameter.from(boolean.class, true));
		dialog.findViewById(R.id.route_dialog_ok).performClick();
		idle();
	}

	static String row(RouteActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.standart_listview_listview);
		// A null convertView makes the adapter build a fresh row from its current data.
		android.view.View v = list.getAdapter().getView(i, null, list);
		return text(v, R.id.route_item_name) + "|" + text(v, R.id.route_item_points_counter) + "|" + text(v, R.id.route_item_distance)
				+ "|" + text(v, R.id.route_item_car_time) + "|" + text(v, R.id.route_item_foot_time);
	}

	@Test
	public void daysAreMadeAndListedWithPointsDistanceAndTimes() {
		RouteActivity a = open();
		// The first opening starts the tip activity, keyed to generating a new route.
		assertEquals(TipRightCornerActivity.GENERATE_NEW_ROUTE, shadowOf(a).getNextStartedActivity().getIntExtra("tip_key", -1));
		setDays(a, 2);
		// The sixth argument is a distance in metres: 1500 + 2300 + 0 = 3800 m, listed as 3.8 km.
		RouteData.point(day(0), "Hermitage", 59.9398, 30.3146, 0, "1500", 101);
		RouteData.point(day(0), "Russian Museum", 59.9386, 30.3322, 1, "2300", 102);
		RouteData.point(day(0), "Kunstkamera", 59.9415, 30.3046, 2, "0", 103);
		// The points were written straight to the table, so pausing and resuming makes the list
		// reload them.
		controller.pause().resume();
		assertEquals("Day 1|3|3.8 km|0:05|0:45", row(a, 0));
		assertEquals("Day 2|0|0 km|-:--|-:--", row(a, 1));

		ListView list = (ListView) a.findViewById(R.id.standart_listview_listview);
		list.performItemClick(null, 0, 0);
		Intent day = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteMapActivity.class.getName(), day.getComponent().getClassName());
		assertEquals(day(0), day.getStringExtra("url"));
		assertEquals("Day 1", day.getStringExtra("title"));
		assertEquals("list", day.getStringExtra("map_trigger"));
	}

	@Test
	public void shrinkingIsConfirmedAndDropsTheLastDaysWithTheirPoints() {
		RouteActivity a = open();
		setDays(a, 3);
		RouteData.point(day(0), "Hermitage", 59.9398, 30.3146, 0, "0", 101);
		RouteData.point(day(2), "Kunstkamera", 59.9415, 30.3046, 0, "0", 103);

		setDays(a, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Going from 3 days to 1 means removing 2, which the message states.
		assertEquals("The new number of days is less than the current one. Remove 2 days?", shadowOf(ask).getMessage().toString());
		// Cancelling leaves all 3 days in place.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, ((ListView) a.findViewById(R.id.standart_listview_listview)).getAdapter().getCount());

		setDays(a, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, ((ListView) a.findViewById(R.id.standart_listview_listview)).getAdapter().getCount());
		// Only Hermitage on the first day survives; Kunstkamera was on the third day, so it was
		// deleted along with that day.
		assertEquals(1, new RoutePointsTable(a).select(new String[] {"name"}).size());

		setDays(a, 2);
		// Growing back to 2 days adds an empty day, not the deleted one.
		assertEquals("Day 2|0|0 km|-:--|-:--", row(a, 1));
	}
}
