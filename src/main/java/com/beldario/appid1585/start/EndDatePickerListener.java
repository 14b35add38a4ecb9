/*
 * Date-picker callback for the end date on systems below API 17. It formats the picked date into
 * endDate, stores it in preferences and refreshes the end-date button.
 */
package com.beldario.appid1585.start;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class EndDatePickerListener implements DatePickerDialog.OnDateSetListener {
    final EndDateClickListener parent;

    EndDatePickerListener(EndDateClickListener endDateClickListener) {
        this.parent = endDateClickListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.parent.activity.setEndDate(year, month, dayOfMonth);
        this.parent.activity.preferences.saveStringPreferences("tourist_with_date_end_date", this.parent.activity.endDate);
        this.parent.activity.updateEndDateButton();
    }
}
