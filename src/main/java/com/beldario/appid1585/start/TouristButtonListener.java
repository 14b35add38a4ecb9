/*
 * Click handler for the tourist option. It sets touristSelected before saving, because
 * saveTouristStatus reads it to decide on opening the travel-dates screen. It then limits
 * invitations and saves status 1.
 */
package com.beldario.appid1585.start;

import android.view.View;

class TouristButtonListener implements View.OnClickListener {
    final TouristOrResidentActivity activity;

    TouristButtonListener(TouristOrResidentActivity touristOrResidentActivity) {
        this.activity = touristOrResidentActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.touristSelected = true;
        this.activity.setTouristInvitations();
        this.activity.saveTouristStatus(1);
    }
}
