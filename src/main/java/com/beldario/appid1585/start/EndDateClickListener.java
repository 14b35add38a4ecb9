/*
 * Opens an end-date chooser when the end-date button is clicked. It resets the activity's shared
 * calendar to one month from now, or to the saved end date if there is one. On API 17 and up it
 * shows a CalendarView inside an alert dialog; older systems get a DatePickerDialog instead. The
 * chosen date comes back through the change, confirm or picker listener, and all of them read this
 * same activity calendar.
 */
package com.beldario.appid1585.start;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import com.beldario.appid1585.R;

import java.util.Calendar;

class EndDateClickListener implements View.OnClickListener {
    final TouristWithDateActivity activity;

    EndDateClickListener(TouristWithDateActivity touristWithDateActivity) {
        this.activity = touristWithDateActivity;
    }

    @Override
    public void onClick(View v) {
        // The calendar must be assigned before setCalendarDate, which writes into it. Without a
        // saved end date the default is today plus one month, and Calendar.add clamps the day, so
        // the 31st of January becomes the last day of February.
        this.activity.calendar = Calendar.getInstance();
        this.activity.calendar.add(Calendar.MONTH, 1);
        if (!this.activity.endDate.equals("")) {
            this.activity.setCalendarDate(this.activity.endDate);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The calendar_dialog layout must hold a CalendarView with id calendar, or the cast
            // and setDate fail.
            FrameLayout calendarDialog = (FrameLayout) ((LayoutInflater) this.activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calendar_dialog, null, false);
            CalendarView calendarView = (CalendarView) calendarDialog.findViewById(R.id.calendar);
            calendarView.setDate(this.activity.calendar.getTimeInMillis());
            calendarView.setOnDateChangeListener(new EndDateChangeListener(this));
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setView(calendarDialog);
            builder.setPositiveButton(this.activity.getResources().getString(R.string.default_ok), new EndDateConfirmListener(this));
            builder.show();
            return;
        }
        new DatePickerDialog(this.activity, new EndDatePickerListener(this), this.activity.calendar.get(Calendar.YEAR), this.activity.calendar.get(Calendar.MONTH), this.activity.calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
