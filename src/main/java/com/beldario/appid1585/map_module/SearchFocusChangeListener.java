/*
 * On every focus change of the watched view, whether gained or lost, it resets the fragment's
 * search state when the search field is focusable in touch mode.
 */
package com.beldario.appid1585.map_module;

import android.view.View;

class SearchFocusChangeListener implements View.OnFocusChangeListener {

    final AddressSearchFragment fragment;

    SearchFocusChangeListener(AddressSearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * hasFocus is not read, so losing focus resets the state just as gaining it does.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (this.fragment.searchEdit.isFocusableInTouchMode()) {
            this.fragment.searchState.reset();
        }
    }
}
