/*
 * Lets the user choose tourist, resident or other, and turns the choice into a status number plus
 * a set of invitation category flags in preferences. Each button listener first writes its
 * category flags and then calls saveTouristStatus. That method stores the status, marks
 * invitations as set and switched on, schedules the next-day alarm and closes this screen. A
 * tourist with no saved trip start date is then sent on to the travel-dates screen.
 */
package com.beldario.appid1585.start;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.notifications.AlarmHelper;

public class TouristOrResidentActivity extends AppCompatActivity {

    final String screenName = "TouristOrResident";
    MyPreferencesManager preferences;

    // Set only by the tourist button; decides whether the travel dates screen follows
    boolean touristSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must exist before any button click, since every listener writes through it.
        preferences = new MyPreferencesManager(TouristOrResidentActivity.this);

        setContentView(R.layout.tourist_or_not);

        Button touristBtn = (Button) findViewById(R.id.tourist_or_not_tourist_button);
        touristBtn.setOnClickListener(new TouristButtonListener(this));
        Button residentBtn = (Button) findViewById(R.id.tourist_or_not_tourist_resident_button);
        residentBtn.setOnClickListener(new ResidentButtonListener(this));
        Button otherBtn = (Button) findViewById(R.id.tourist_or_not_tourist_other_button);
        otherBtn.setOnClickListener(new OtherButtonListener(this));

    }


    @Override
    public void onResume() {
        super.onResume();

        // The action bar is styled on every resume and skipped when there is none or the system is
        // below API 11.
        ActionBar actionBar = getSupportActionBar();
        ColorsManager colorsManager = new ColorsManager(this);
        if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            actionBar.setTitle(getString(R.string.how_are_you));
        }
    }

    /**
     * This is the shared final step for all three choices. The listeners pass 1 for tourist, 2 for
     * resident and 3 for other.
     */
    final void saveTouristStatus(int status) {
        preferences.saveIntPreferences("user_status_tourist_or_not", status);

        preferences.saveBooleanPreferences("is_invitation_set", true);
        preferences.saveBooleanPreferences("invitation_switch", true);

        scheduleNotification();

        // finish() only marks the activity to close once control returns, so the code below still
        // runs, and the started screen replaces this one.
        finish();

        openTouristWithDateIfNeeded();
    }

    private void openTouristWithDateIfNeeded() {
        // The equals call below needs a non-null result from loadStringPreferences. A tourist who
        // already has a saved start date skips the travel-dates screen.
        String date = preferences.loadStringPreferences("tourist_with_date_start_date");
        if (date.equals("") && touristSelected)
            startActivity(new Intent(TouristOrResidentActivity.this, TouristWithDateActivity.class));
    }

    /**
     * All eleven categories are on except tourism.
     */
    final void setResidentInvitations() {
        preferences.saveBooleanPreferences("invitation_cars", true);
        preferences.saveBooleanPreferences("invitation_events", true);
        preferences.saveBooleanPreferences("invitation_medicine", true);
        preferences.saveBooleanPreferences("invitation_travels", true);
        preferences.saveBooleanPreferences("invitation_finance", true);
        preferences.saveBooleanPreferences("invitation_animals", true);
        preferences.saveBooleanPreferences("invitation_cinema", true);
        preferences.saveBooleanPreferences("invitation_tourism", false);
        preferences.saveBooleanPreferences("invitation_clothes", true);
        preferences.saveBooleanPreferences("invitation_food", true);
        preferences.saveBooleanPreferences("invitation_beauty", true);
    }

    /**
     * All eleven categories are on.
     */
    final void setOtherInvitations() {
        preferences.saveBooleanPreferences("invitation_cars", true);
        preferences.saveBooleanPreferences("invitation_events", true);
        preferences.saveBooleanPreferences("invitation_medicine", true);
        preferences.saveBooleanPreferences("invitation_travels", true);
        preferences.saveBooleanPreferences("invitation_finance", true);
        preferences.saveBooleanPreferences("invitation_animals", true);
        preferences.saveBooleanPreferences("invitation_cinema", true);
        preferences.saveBooleanPreferences("invitation_tourism", true);
        preferences.saveBooleanPreferences("invitation_clothes", true);
        preferences.saveBooleanPreferences("invitation_food", true);
        preferences.saveBooleanPreferences("invitation_beauty", true);
    }

    /**
     * Only events, travels, tourism and food are on; the other seven are off.
     */
    final void setTouristInvitations() {
        preferences.saveBooleanPreferences("invitation_cars", false);
        preferences.saveBooleanPreferences("invitation_events", true);
        preferences.saveBooleanPreferences("invitation_medicine", false);
        preferences.saveBooleanPreferences("invitation_travels", true);
        preferences.saveBooleanPreferences("invitation_finance", false);
        preferences.saveBooleanPreferences("invitation_animals", false);
        preferences.saveBooleanPreferences("invitation_cinema", false);
        preferences.saveBooleanPreferences("invitation_tourism", true);
        preferences.saveBooleanPreferences("invitation_clothes", false);
        preferences.saveBooleanPreferences("invitation_food", true);
        preferences.saveBooleanPreferences("invitation_beauty", false);
    }

    /**
     * This runs on every choice, before the screen finishes.
     */
    private void scheduleNotification() {
        AlarmHelper alarmHelper = new AlarmHelper(TouristOrResidentActivity.this);
        alarmHelper.setNextDayTask();
    }

}
