package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

/**
 * OK button of the network-error dialog. It does nothing extra, so the screen stays open and the
 * user can send again.
 */
class AddYourCompanyActivity$2
    implements DialogInterface.OnClickListener
{

    AddYourCompanyActivity$2(AddYourCompanyActivity addyourcompanyactivity)
    {
        super();
        activity = addyourcompanyactivity;
    }

    final AddYourCompanyActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
