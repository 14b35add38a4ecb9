/*
 * Date-picker callback for the start date on systems below API 17. It formats the picked date into
 * startDate, stores it in preferences and refreshes the start-date button.
 */
package com.beldario.appid1585.start;

import android.app.DatePickerDialog;
import android.util.Log;
import android.widget.DatePicker;

class StartDatePickerListener implements DatePickerDialog.OnDateSetListener {
    final StartDateClickListener parent;

    StartDatePickerListener(StartDateClickListener startDateClickListener) {
        this.parent = startDateClickListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month is logged as received, zero-based, so March shows as 2, while the stored
        // string uses 03.
        Log.d(this.parent.activity.screenName, year + "-" + month + "-" + dayOfMonth);
        this.parent.activity.setStartDate(year, month, dayOfMonth);
        this.parent.activity.preferences.saveStringPreferences("tourist_with_date_start_date", this.parent.activity.startDate);
        this.parent.activity.updateStartDateButton();
    }
}
