package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

/**
 * OK button of the all-fields-required dialog. It does nothing, so the form stays open for the
 * user to fill in.
 */
class AddYourCompanyActivity$5
    implements DialogInterface.OnClickListener
{

    AddYourCompanyActivity$5(AddYourCompanyActivity addyourcompanyactivity)
    {
        super();
        activity = addyourcompanyactivity;
    }

    final AddYourCompanyActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
