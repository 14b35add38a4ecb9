package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK button of the thank-you dialog. It returns RESULT_OK to the caller and closes the review
 * screen.
 */
class ReviewThanksDialogListener
    implements DialogInterface.OnClickListener
{

    ReviewThanksDialogListener(ReviewSendClickListener reviewClick)
    {
        super();
        this.reviewClick = reviewClick;
    }

    final ReviewSendClickListener reviewClick;

    public void onClick(DialogInterface dialog, int which)
    {
        reviewClick.activity.setResult(Activity.RESULT_OK);
        reviewClick.activity.finish();
    }
}
