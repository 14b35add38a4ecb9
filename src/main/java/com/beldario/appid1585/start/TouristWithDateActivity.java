/*
 * Collects a trip start date and end date. The date buttons open choosers whose listeners write a
 * yyyy-MM-dd string into startDate or endDate, save it to preferences and redraw the button
 * through the shared calendar field. Next validates both dates, and Skip just closes the screen.
 * The calendar field is created by the date click listeners, so the update methods and
 * setCalendarDate rely on a chooser having been opened first.
 */
package com.beldario.appid1585.start;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TouristWithDateActivity extends AppCompatActivity {

    final String screenName = "TouristWithDateActivity";
    /**
     * Both start empty on each creation. Only the chooser listeners fill them; this class does not
     * reload them from preferences.
     */
    String startDate = "", endDate = "";
    MyPreferencesManager preferences;
    /**
     * Shared scratch calendar that stays null until a date button is clicked. The click listeners
     * reset it, and setCalendarDate and the update methods write into it.
     */
    Calendar calendar;
    Button startDateButton, endDateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new MyPreferencesManager(TouristWithDateActivity.this);

        setContentView(R.layout.tourist_with_date);

        startDateButton = (Button) findViewById(R.id.tourist_with_date_start_date);
        startDateButton.setOnClickListener(new StartDateClickListener(this));
        endDateButton = (Button) findViewById(R.id.tourist_with_date_end_date);
        endDateButton.setOnClickListener(new EndDateClickListener(this));
        Button nextBtn = (Button) findViewById(R.id.tourist_with_date_next);
        nextBtn.setOnClickListener(new NextButtonListener(this));

        TextView skipButton = (TextView) findViewById(R.id.tourist_with_date_skip);
        // toUpperCase() without arguments uses the default locale's rules.
        skipButton.setText(skipButton.getText().toString().toUpperCase());
        skipButton.setOnClickListener(new SkipClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = getSupportActionBar();
        ColorsManager colorsManager = new ColorsManager(this);
        if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            actionBar.setTitle(getString(R.string.select_travel_dates));

        }

    }

    final void onDateParseError() {
        // Parse failures are ignored
    }

    /**
     * This parses endDate back into the calendar and shows day, short month name and year, for
     * example 5, the default-locale short name for March, then the year. If parsing fails, the
     * calendar keeps its previous date and that date is shown.
     */
    final void updateEndDateButton() {
        setCalendarDate(endDate);
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        endDateButton.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + month + " " + calendar.get(Calendar.YEAR));
    }

    /**
     * Builds yyyy-MM-dd from a zero-based month. month + 1 is added as numbers before the string
     * join, since + runs left to right; month = 0 and dayOfMonth = 5 give month "01" and day "05".
     */
    final void setEndDate(int year, int month, int dayOfMonth) {
        String mon = month + 1 + "";
        if (mon.length() == 1)
            mon = "0" + mon;
        String day = dayOfMonth + "";
        if (day.length() == 1)
            day = "0" + day;
        endDate = year + "-" + mon + "-" + day;
    }

    final void updateStartDateButton() {
        setCalendarDate(startDate);
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        startDateButton.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + month + " " + calendar.get(Calendar.YEAR));
    }

    /**
     * Same padding as setEndDate, applied to startDate: month 11 and day 31 become "12" and "31".
     */
    final void setStartDate(int year, int month, int dayOfMonth) {
        String mon = month + 1 + "";
        if (mon.length() == 1)
            mon = "0" + mon;
        String day = dayOfMonth + "";
        if (day.length() == 1)
            day = "0" + day;
        startDate = year + "-" + mon + "-" + day;
    }

    /**
     * An empty string leaves the calendar as it is. Otherwise calendar must already be non-null,
     * and a string that fails to parse leaves it unchanged.
     */
    final void setCalendarDate(String date) {
        if (!date.equals(""))
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
            } catch (ParseException e) {
                onDateParseError();
            }
    }
}
