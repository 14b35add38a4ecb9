package com.beldario.appid1585.map_module;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Hides the soft keyboard when the name field reports IME action 6. Only that action is consumed.
 */
class AddUserPointActivity$1
    implements android.widget.TextView.OnEditorActionListener
{

    AddUserPointActivity$1(AddUserPointActivity adduserpointactivity)
    {
        super();
        activity = adduserpointactivity;
    }

    final AddUserPointActivity activity;

    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        boolean flag = false;
        // 6 is EditorInfo.IME_ACTION_DONE. Returning false for any other action leaves it to the
        // default handling.
        if (i == 6)
        {
            ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            flag = true;
        }
        return flag;
    }
}
