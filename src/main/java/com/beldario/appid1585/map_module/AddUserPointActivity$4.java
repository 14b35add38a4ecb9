package com.beldario.appid1585.map_module;

import android.view.View;

/**
 * Cancel handler. It returns RESULT_CANCELED (0) so the caller can tell that nothing was saved,
 * then closes the screen.
 */
class AddUserPointActivity$4
    implements android.view.View.OnClickListener
{

    AddUserPointActivity$4(AddUserPointActivity adduserpointactivity)
    {
        super();
        activity = adduserpointactivity;
    }

    final AddUserPointActivity activity;

    public void onClick(View view)
    {
        activity.setResult(0);
        activity.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("contact page", "cancel point button", "press", null).build());
        activity.finish();
    }
}
