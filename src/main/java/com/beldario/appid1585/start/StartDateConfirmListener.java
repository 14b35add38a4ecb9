/*
 * OK-button handler for the start-date calendar dialog.
 */
package com.beldario.appid1585.start;

import android.content.DialogInterface;

import java.util.Calendar;

class StartDateConfirmListener implements DialogInterface.OnClickListener {
    final StartDateClickListener parent;

    StartDateConfirmListener(StartDateClickListener startDateClickListener) {
        this.parent = startDateClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This acts only when no start date is set. A tapped day was already stored by the change
        // listener, so this covers accepting the preselected day, today, without tapping.
        if (this.parent.activity.startDate.equals("")) {
            this.parent.activity.setStartDate(this.parent.activity.calendar.get(Calendar.YEAR), this.parent.activity.calendar.get(Calendar.MONTH), this.parent.activity.calendar.get(Calendar.DAY_OF_MONTH));
            this.parent.activity.preferences.saveStringPreferences("tourist_with_date_start_date", this.parent.activity.startDate);
            this.parent.activity.updateStartDateButton();
        }
    }
}
