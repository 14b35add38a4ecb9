/*
 * Calendar-view callback for the end date: each tapped day is formatted into the activity's
 * endDate, stored under the end-date preference key and shown on the end-date button.
 */
package com.beldario.appid1585.start;

import android.widget.CalendarView;

class EndDateChangeListener implements CalendarView.OnDateChangeListener {
    final EndDateClickListener parent;

    EndDateChangeListener(EndDateClickListener endDateClickListener) {
        this.parent = endDateClickListener;
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        this.parent.activity.setEndDate(year, month, dayOfMonth);
        this.parent.activity.preferences.saveStringPreferences("tourist_with_date_end_date", this.parent.activity.endDate);
        this.parent.activity.updateEndDateButton();
    }
}
