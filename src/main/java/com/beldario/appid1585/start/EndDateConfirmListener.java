/*
 * OK-button handler for the end-date calendar dialog.
 */
package com.beldario.appid1585.start;

import android.content.DialogInterface;

import java.util.Calendar;

class EndDateConfirmListener implements DialogInterface.OnClickListener {
    final EndDateClickListener parent;

    EndDateConfirmListener(EndDateClickListener endDateClickListener) {
        this.parent = endDateClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This fills the date only when none is set yet. A tapped day was already saved by the
        // change listener, so this case covers accepting the preselected date, today plus one
        // month, without tapping.
        if (this.parent.activity.endDate.equals("")) {
            this.parent.activity.setEndDate(this.parent.activity.calendar.get(Calendar.YEAR), this.parent.activity.calendar.get(Calendar.MONTH), this.parent.activity.calendar.get(Calendar.DAY_OF_MONTH));
            this.parent.activity.preferences.saveStringPreferences("tourist_with_date_end_date", this.parent.activity.endDate);
            this.parent.activity.updateEndDateButton();
        }
    }
}
