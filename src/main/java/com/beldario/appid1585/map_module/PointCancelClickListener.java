package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.view.View;

/**
 * Cancel handler. It returns RESULT_CANCELED so the caller can tell that nothing was saved,
 * then closes the screen.
 */
class PointCancelClickListener
    implements View.OnClickListener
{

    PointCancelClickListener(AddUserPointActivity activity)
    {
        super();
        this.activity = activity;
    }

    final AddUserPointActivity activity;

    public void onClick(View view)
    {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("contact page", "cancel point button", "press", null).build());
        activity.finish();
    }
}
