package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

/**
 * OK button of the thank-you dialog. It returns RESULT_OK (-1) to the caller and closes the review
 * screen.
 */
class AddReviewActivity$1$1
    implements DialogInterface.OnClickListener
{

    AddReviewActivity$1$1(AddReviewActivity$1 reviewclick)
    {
        super();
        reviewClick = reviewclick;
    }

    final AddReviewActivity$1 reviewClick;

    public void onClick(DialogInterface dialoginterface, int i)
    {
        reviewClick.activity.setResult(-1);
        reviewClick.activity.finish();
    }
}
