/*
 * Click handler for the resident option: enables every invitation category except tourism, then
 * saves status 2, which closes the screen.
 */
package com.beldario.appid1585.start;

import android.view.View;

class ResidentButtonListener implements View.OnClickListener {
    final TouristOrResidentActivity activity;

    ResidentButtonListener(TouristOrResidentActivity touristOrResidentActivity) {
        this.activity = touristOrResidentActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.setResidentInvitations();
        this.activity.saveTouristStatus(2);
    }
}
