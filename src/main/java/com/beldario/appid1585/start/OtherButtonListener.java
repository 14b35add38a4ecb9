/*
 * Click handler for the other option: switches on all invitation categories, then saves status 3,
 * which also closes the screen.
 */
package com.beldario.appid1585.start;

import android.view.View;

class OtherButtonListener implements View.OnClickListener {
    final TouristOrResidentActivity activity;

    OtherButtonListener(TouristOrResidentActivity touristOrResidentActivity) {
        this.activity = touristOrResidentActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.setOtherInvitations();
        this.activity.saveTouristStatus(3);
    }
}
