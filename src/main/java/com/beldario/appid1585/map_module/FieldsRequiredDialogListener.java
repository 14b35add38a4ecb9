/*
 * OK handler for the all-fields-required dialog; onClick does nothing, so pressing OK only
 * dismisses the dialog and keeps the form.
 */
package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

class FieldsRequiredDialogListener
    implements DialogInterface.OnClickListener
{

    FieldsRequiredDialogListener(AddYourCompanyActivity activity)
    {
        super();
        this.activity = activity;
    }

    final AddYourCompanyActivity activity;

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
