/*
 * Click handler for the online choice in the address search: it logs an analytics event, then sets
 * both check widgets and their backgrounds on the shared fragment.
 */
package com.beldario.appid1585.map_module;

import android.graphics.Color;
import android.view.View;

import com.beldario.appid1585.R;

/**
 * Makes online the single active choice: clears offline, highlights online and resets offline to
 * white.
 */
class OnlineCheckListener implements View.OnClickListener {

    final AddressSearchFragment fragment;

    OnlineCheckListener(AddressSearchFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // The event is sent on every click, even when online was already chosen.
        this.fragment.analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "address search", "online check", null).build());
        this.fragment.onlineCheck.setChecked(true);
        this.fragment.onlineCheck.setBackgroundColor(this.fragment.getResources().getColor(R.color.Lavender));
        this.fragment.offlineCheck.setBackgroundColor(Color.WHITE);
        // With offline cleared, SearchTextWatcher sends each query longer than three characters to
        // searchOnline.
        this.fragment.offlineCheck.setChecked(false);
    }
}
