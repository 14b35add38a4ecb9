/*
 * Click handler for the offline choice in the address search: it logs an analytics event, then
 * sets both check widgets and their backgrounds on the shared fragment.
 */
package com.beldario.appid1585.map_module;

import android.graphics.Color;
import android.view.View;

import com.beldario.appid1585.R;

/**
 * Makes offline the single active choice: clears online, highlights offline and resets online to
 * white.
 */
class OfflineCheckListener implements View.OnClickListener {

    final AddressSearchFragment fragment;

    OfflineCheckListener(AddressSearchFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // The event is sent on every click, even when offline was already chosen.
        this.fragment.analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "address search", "offline check", null).build());
        this.fragment.onlineCheck.setChecked(false);
        this.fragment.offlineCheck.setBackgroundColor(this.fragment.getResources().getColor(R.color.Lavender));
        this.fragment.onlineCheck.setBackgroundColor(Color.WHITE);
        // SearchTextWatcher reads this checked state to choose between offline and online search.
        this.fragment.offlineCheck.setChecked(true);
    }
}
