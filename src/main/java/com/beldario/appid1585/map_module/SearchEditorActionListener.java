/*
 * Editor action listener for the address search field. On the Done action it hides the soft
 * keyboard using the focused view's window token and reports the action as handled.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final AddressSearchFragment fragment;

    SearchEditorActionListener(AddressSearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A focused view must exist when Done arrives, since the window token comes from
     * getCurrentFocus().
     */
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        // Done hides the soft keyboard and consumes the action, other actions are passed on
        // unhandled.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ((InputMethodManager) this.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.fragment.activity.getCurrentFocus().getWindowToken(), 0);
            handled = true;
        }
        // Returning false lets the editor apply its own default handling for other actions.
        return handled;
    }
}
