package com.beldario.appid1585.start;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Travel dates screen. Each picked date is saved to preferences at once; Next only validates and
 * sets status 4, and Skip leaves without it.
 */
public class TouristWithDateActivity extends AppCompatActivity {

    final String screenName = "TouristWithDateActivity";
    String startDate = "", endDate = "";
    MyPreferencesManager preferences;
    /**
     * Null until a date button or Next is pressed; setCalendarDate and the update methods must run
     * only after that.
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
        skipButton.setText(skipButton.getText().toString().toUpperCase());
        skipButton.setOnClickListener(new SkipClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        ColorsManager colorsManager = new ColorsManager(this);
        if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            actionBar.setTitle(getString(R.string.select_travel_dates));

        }

    }

    final void onDateParseError() {
        // Parse failures are ignored
    }

    final void updateEndDateButton() {
        setCalendarDate(endDate);
        // Calendar fields 5, 2 and 1 are day of month, month and year; style 1 asks for the short
        // month name.
        String month = calendar.getDisplayName(2, 1, Locale.getDefault());
        endDateButton.setText(calendar.get(5) + " " + month + " " + calendar.get(1));
    }

    /**
     * Builds yyyy-MM-dd from a zero-based month. i2 + 1 is added as numbers before the string
     * join, since + runs left to right; i2 = 0 and i3 = 5 give month "01" and day "05".
     */
    final void setEndDate(int i, int i2, int i3) {
        String mon = i2 + 1 + "";
        if (mon.length() == 1)
            mon = "0" + mon;
        String day = i3 + "";
        if (day.length() == 1)
            day = "0" + day;
        endDate = i + "-" + mon + "-" + day;
    }

    final void updateStartDateButton() {
        setCalendarDate(startDate);
        String month = calendar.getDisplayName(2, 1, Locale.getDefault());
        startDateButton.setText(calendar.get(5) + " " + month + " " + calendar.get(1));
    }

    /**
     * Same format as setEndDate. It must stay yyyy-MM-dd because setCalendarDate and Next parse it
     * with that pattern.
     */
    final void setStartDate(int i, int i2, int i3) {
        String mon = i2 + 1 + "";
        if (mon.length() == 1)
            mon = "0" + mon;
        String day = i3 + "";
        if (day.length() == 1)
            day = "0" + day;
        startDate = i + "-" + mon + "-" + day;
    }

    /**
     * Moves calendar to the given date; an empty string leaves it where it is.
     */
    final void setCalendarDate(String str) {
        if (!str.equals(""))
            try {
                Date st = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(str);
                calendar.setTime(st);
            } catch (ParseException e) {
                onDateParseError();
            }
    }
}
