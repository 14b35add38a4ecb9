package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

/**
 * OK button of the invalid-email dialog. It does nothing, so the user can correct the address.
 */
class AddYourCompanyActivity$6
    implements DialogInterface.OnClickListener
{

    AddYourCompanyActivity$6(AddYourCompanyActivity addyourcompanyactivity)
    {
        super();
        activity = addyourcompanyactivity;
    }

    final AddYourCompanyActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
