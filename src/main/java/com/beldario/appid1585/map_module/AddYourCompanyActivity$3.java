package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

/**
 * OK button of the registration message. It closes the contact screen because the request has
 * already succeeded.
 */
class AddYourCompanyActivity$3
    implements DialogInterface.OnClickListener
{

    AddYourCompanyActivity$3(AddYourCompanyActivity addyourcompanyactivity)
    {
        super();
        activity = addyourcompanyactivity;
    }

    final AddYourCompanyActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
    }
}
