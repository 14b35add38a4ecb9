/*
 * Click handler for the company form. It checks emptiness first, then email shape, and shows the
 * matching dialog. Only when both checks pass does it log an event carrying the entered email and
 * start the contact request.
 */
package com.beldario.appid1585.map_module;

import android.view.View;

class CompanySendClickListener
    implements View.OnClickListener
{

    CompanySendClickListener(AddYourCompanyActivity activity)
    {
        super();
        this.activity = activity;
    }

    final AddYourCompanyActivity activity;

    public void onClick(View view)
    {
        // The emptiness check must come first: an empty email would also fail isEmailValid, and
        // this order gives the all-fields-required message instead.
        if (activity.areFieldsEmpty())
        {
            activity.showAllFieldsRequired();
        } else
        if (!activity.isEmailValid())
        {
            activity.showInvalidEmail();
        } else
        {
            activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("add your company", "send press", activity.emailEditText.getText().toString(), null).build());
            activity.sendContactRequest();
        }
    }
}
