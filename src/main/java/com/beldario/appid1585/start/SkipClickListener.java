/*
 * Skip handler: closes the travel-dates screen without validating or changing the stored status;
 * dates already picked stay saved.
 */
package com.beldario.appid1585.start;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final TouristWithDateActivity activity;

    SkipClickListener(TouristWithDateActivity touristWithDateActivity) {
        this.activity = touristWithDateActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
