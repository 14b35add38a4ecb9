/*
 * Opens a start-date chooser when the start-date button is clicked. It resets the shared activity
 * calendar to now, or to the saved start date if one exists. On API 17 and up it shows a
 * CalendarView in an alert dialog, and older systems get a DatePickerDialog. The result returns
 * through the start change, confirm or picker listener, which read that same calendar.
 */
package com.beldario.appid1585.start;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import com.beldario.appid1585.R;

import java.util.Calendar;

class StartDateClickListener implements View.OnClickListener {
    final TouristWithDateActivity activity;

    StartDateClickListener(TouristWithDateActivity touristWithDateActivity) {
        this.activity = touristWithDateActivity;
    }

    @Override
    public void onClick(View v) {
        // The calendar must be set before setCalendarDate writes into it. With no saved start
        // date, the chooser opens on today.
        this.activity.calendar = Calendar.getInstance();
        Log.d(this.activity.screenName, "calendar =" + this.activity.calendar.getTimeInMillis());
        if (!this.activity.startDate.equals("")) {
            this.activity.setCalendarDate(this.activity.startDate);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The calendar_dialog layout must contain a CalendarView with id calendar for the cast
            // and setDate to work.
            FrameLayout calendarDialog = (FrameLayout) ((LayoutInflater) this.activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calendar_dialog, null, false);
            CalendarView calendarView = (CalendarView) calendarDialog.findViewById(R.id.calendar);
            calendarView.setDate(this.activity.calendar.getTimeInMillis());
            calendarView.setOnDateChangeListener(new StartDateChangeListener(this));
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setView(calendarDialog);
            builder.setPositiveButton(this.activity.getResources().getString(R.string.default_ok), new StartDateConfirmListener(this));
            builder.show();
            return;
        }
        // Year, zero-based month and day, the order and month base the picker expects.
        new DatePickerDialog(this.activity, new StartDatePickerListener(this), this.activity.calendar.get(Calendar.YEAR), this.activity.calendar.get(Calendar.MONTH), this.activity.calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
