/*
 * Calendar-view callback for the start date: each tapped day is formatted into the activity's
 * startDate, stored under the start-date preference key and shown on the start-date button.
 */
package com.beldario.appid1585.start;

import android.widget.CalendarView;

class StartDateChangeListener implements CalendarView.OnDateChangeListener {
    final StartDateClickListener parent;

    StartDateChangeListener(StartDateClickListener startDateClickListener) {
        this.parent = startDateClickListener;
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        this.parent.activity.setStartDate(year, month, dayOfMonth);
        this.parent.activity.preferences.saveStringPreferences("tourist_with_date_start_date", this.parent.activity.startDate);
        this.parent.activity.updateStartDateButton();
    }
}
