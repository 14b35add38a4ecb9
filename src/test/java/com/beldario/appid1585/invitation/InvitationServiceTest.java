/*
 * Checks the daily fetch: an alarm broadcast makes the receiver start the service, and the service
 * stores the coupons for the categories chosen in preferences and posts one notification.
 * runService() takes the started service intent and runs it on the test thread, and couponIds()
 * reads back what was stored. The last test checks where a boot broadcast schedules the next
 * alarm.
 */
package com.beldario.appid1585.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.beldario.appid1585.database.CouponTable;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.notifications.AlarmHelper;
import com.beldario.appid1585.notifications.AlarmReceiver;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InvitationServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final MyPreferencesManager prefs = new MyPreferencesManager(app);

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/**
	 * Fails unless the service the receiver started is the fetch service, which then runs
	 * synchronously; it returns every notification posted so far, not only this run's.
	 */
	private Notification[] runService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(InvitationService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(InvitationService.class, intent).create().get().onHandleIntent(intent);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
	}

	private String couponIds() {
		// Coupon ids sorted by coupon_id and joined with single spaces, or "" when the table is
		// empty.
		SparseArray<HashMap<String, String>> rows = new CouponTable(app).select(new String[]{"coupon_id"}, null, null, "coupon_id");
		String ids = "";
		for (int i = 0; i < rows.size(); i++) ids += rows.valueAt(i).get("coupon_id") + " ";
		return ids.trim();
	}

	@Test
	public void alarmStartsServiceThatStoresChosenCouponsAndNotifies() {
		// The master switch and two categories are on, so the fetch stores coupons 17 and 18.
		prefs.saveBooleanPreferences("invitation_switch", true);
		prefs.saveBooleanPreferences("invitation_food", true);
		prefs.saveBooleanPreferences("invitation_events", true);
		new AlarmReceiver().onReceive(app, new Intent(AlarmHelper.alarmAction));

		Notification[] shown = runService();
		assertEquals("17 18", couponIds());
		assertEquals(1, shown.length);
		assertEquals("New offers: 2", shown[0].extras.getString(Notification.EXTRA_TEXT));
		assertEquals(InvitationMapActivity.class.getName(),
				shadowOf(shown[0].contentIntent).getSavedIntent().getComponent().getClassName());

		// A second alarm runs the service again, but the notification count stays at one.
		new AlarmReceiver().onReceive(app, new Intent(AlarmHelper.alarmAction));
		assertEquals(1, runService().length);
	}

	@Test
	public void switchedOffOrNoCategoryFetchesNothing() {
		// Food is chosen but the switch was never saved on, so this run must post nothing.
		prefs.saveBooleanPreferences("invitation_food", true);
		new AlarmReceiver().onReceive(app, new Intent(AlarmHelper.alarmAction));
		assertEquals(0, runService().length);
		// Now the switch is on but no category is chosen, which must also fetch nothing.
		prefs.saveBooleanPreferences("invitation_switch", true);
		prefs.saveBooleanPreferences("invitation_food", false);
		new AlarmReceiver().onReceive(app, new Intent(AlarmHelper.alarmAction));
		assertEquals(0, runService().length);
		// Neither run stored a coupon.
		assertEquals("", couponIds());
	}

	@Test
	public void bootAndAlarmScheduleNextDayBetween16And1646() {
		// Tomorrow at 16:00:00, with the milliseconds left from now.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_YEAR, 1);
		from.set(Calendar.HOUR_OF_DAY, 16);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		long t = alarm.triggerAtTime;
		// Because from keeps the current milliseconds, an alarm at exactly 16:00:00.000 may be up
		// to 999 ms earlier, hence the 1000 ms slack; the upper bound is 46 minutes later (16:46).
		assertTrue(t + " from " + from.getTimeInMillis(), t >= from.getTimeInMillis() - 1000 && t <= from.getTimeInMillis() + 46 * 60000);
		// The alarm's pending intent must come back to the same receiver with the alarm action, so
		// each alarm leads to the next fetch.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmHelper.alarmAction, fired.getAction());
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
	}
}
