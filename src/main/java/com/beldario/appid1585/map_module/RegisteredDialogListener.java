/*
 * OK handler for the registration-confirmation dialog; unlike the other dialog listeners here, it
 * finishes AddYourCompanyActivity and closes the form.
 */
package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

class RegisteredDialogListener
    implements DialogInterface.OnClickListener
{

    RegisteredDialogListener(AddYourCompanyActivity activity)
    {
        super();
        this.activity = activity;
    }

    final AddYourCompanyActivity activity;

    public void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
