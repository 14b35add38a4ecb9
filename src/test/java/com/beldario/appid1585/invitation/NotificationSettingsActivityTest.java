/*
 * Checks the screen that picks offer categories: Next saves each category's checkbox and the
 * on/off switch to preferences, schedules the fetch alarm, then finishes or moves on to the map.
 * Where the screen was opened from changes what Next does: with "from_settings" it finishes, and
 * without it the first run leads to the map while later runs skip the screen.
 */
package com.beldario.appid1585.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.notifications.AlarmReceiver;
import com.beldario.appid1585.preferences.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final MyPreferencesManager prefs = new MyPreferencesManager(app);

	private NotificationSettingsActivity open(Intent intent) {
		return Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
	}

	/**
	 * The switch is the second child of the row that holds it.
	 */
	private Switch yesNo(NotificationSettingsActivity a) {
		return (Switch) ((LinearLayout) a.findViewById(R.id.invitation_for_switch)).getChildAt(1);
	}

	@Test
	public void fromSettingsNextSavesChoicesSchedulesAlarmAndFinishes() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_notifications).performClick();
		NotificationSettingsActivity a = open(shadowOf(settings).getNextStartedActivity());

		// A screen opened from settings starts with the switch on, labelled "Yes".
		assertEquals("Yes", yesNo(a).getText().toString());
		((CheckBox) a.findViewById(R.id.invitation_food)).setChecked(true);
		a.findViewById(R.id.invitation_next_button).performClick();

		// The ticked category is saved as true, an unticked one as false, and the switch state is
		// saved too.
		assertTrue(prefs.loadBooleanPreferences("invitation_food"));
		assertFalse(prefs.loadBooleanPreferences("invitation_cars"));
		assertTrue(prefs.loadBooleanPreferences("invitation_switch"));
		Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void switchOffHidesCategoriesAndIsRestored() {
		// The same intent is used for both openings, so the second one shows the state saved by
		// the first.
		Intent fromSettings = new Intent(app, NotificationSettingsActivity.class).putExtra("from_settings", true);
		NotificationSettingsActivity a = open(fromSettings);
		yesNo(a).setChecked(false);
		assertEquals("No", yesNo(a).getText().toString());
		// Turning the switch off hides the whole block of category checkboxes.
		assertEquals(View.GONE, a.findViewById(R.id.invitation_notification_checkboxes).getVisibility());
		((CheckBox) a.findViewById(R.id.invitation_cinema)).setChecked(true);
		// Cinema is ticked while hidden, and Next still saves it.
		a.findViewById(R.id.invitation_next_button).performClick();

		// Reopening restores the switch as off with its "No" label and the hidden cinema choice.
		a = open(fromSettings);
		assertFalse(yesNo(a).isChecked());
		assertEquals("No", yesNo(a).getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.invitation_cinema)).isChecked());
	}

	@Test
	public void firstRunNextOpensMapAndLaterRunsGoStraightThere() {
		// No "from_settings" extra, as on the app's first run.
		NotificationSettingsActivity a = open(new Intent(app, NotificationSettingsActivity.class));
		a.findViewById(R.id.invitation_next_button).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(EasyMapActivity.class.getName(), map.getComponent().getClassName());
		// Next from the first run opens the online map.
		assertEquals("online_map", map.getStringExtra("map_trigger"));

		// After the first run has been saved, opening again goes straight to the map without
		// showing the screen.
		a = open(new Intent(app, NotificationSettingsActivity.class));
		assertEquals(EasyMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The layout was never set, so the Next button does not exist.
		assertNull(a.findViewById(R.id.invitation_next_button));
		assertTrue(a.isFinishing());
	}
}
