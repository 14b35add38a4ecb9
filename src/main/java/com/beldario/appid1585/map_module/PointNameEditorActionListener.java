package com.beldario.appid1585.map_module;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Hides the soft keyboard when the name field reports the Done action. Only that action is
 * consumed.
 */
class PointNameEditorActionListener
    implements TextView.OnEditorActionListener
{

    PointNameEditorActionListener(AddUserPointActivity activity)
    {
        super();
        this.activity = activity;
    }

    final AddUserPointActivity activity;

    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        boolean handled = false;
        // Returning false for any other action leaves it to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            handled = true;
        }
        return handled;
    }
}
