/*
 * Validates the travel dates when Next is tapped. It checks that the start date is filled, then
 * the end date, parses both as yyyy-MM-dd and rejects a start that falls after the end, showing an
 * alert for each failure. Only when every check passes does it store status 4 under the
 * tourist-status key and close the activity. A parse failure returns silently through the
 * activity's error hook.
 */
package com.beldario.appid1585.start;

import android.app.AlertDialog;
import android.view.View;

import com.beldario.appid1585.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class NextButtonListener implements View.OnClickListener {
    final TouristWithDateActivity activity;

    NextButtonListener(TouristWithDateActivity touristWithDateActivity) {
        this.activity = touristWithDateActivity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.startDate != null && !this.activity.startDate.equals("")) {
            // The end date is checked only after the start date is known to be filled, so a form
            // with both dates empty reports the start date.
            if (this.activity.endDate == null || this.activity.endDate.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setMessage("\"" + this.activity.getString(R.string.end_date) + "\" - " + this.activity.getString(R.string.field_is_required));
                builder.setPositiveButton(this.activity.getString(R.string.default_ok), new EndDateMissingListener(this));
                builder.show();
                return;
            }
            this.activity.calendar = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            try {
                // This pattern matches what setStartDate and setEndDate write, so stored values
                // parse back. Any other text throws ParseException.
                startDate.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(this.activity.startDate));
            } catch (ParseException e) {
                this.activity.onDateParseError();
                return;
            }
            Calendar endDate = Calendar.getInstance();
            try {
                endDate.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(this.activity.endDate));
            } catch (ParseException e) {
                this.activity.onDateParseError();
                return;
            }
            // A start and end on the same day pass, because only a strictly later start is
            // rejected.
            if (startDate.getTimeInMillis() > endDate.getTimeInMillis()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setMessage("Invalid date!");
                builder.setPositiveButton(this.activity.getString(R.string.default_ok), new InvalidRangeListener(this));
                builder.show();
                return;
            }
            // In the flow from TouristOrResidentActivity this overwrites the status 1 that the
            // tourist button saved before opening this screen.
            this.activity.preferences.saveIntPreferences("user_status_tourist_or_not", 4);
            this.activity.finish();
            return;
        }
        // Reached when startDate is null or empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage("\"" + this.activity.getString(R.string.start_date) + "\" - " + this.activity.getString(R.string.field_is_required));
        builder.setPositiveButton(this.activity.getString(R.string.default_ok), new StartDateMissingListener(this));
        builder.show();
    }
}
