/*
 * Send handler for reviews. When both fields are non-empty, it logs an event and posts the type,
 * name, review text and server id through MyTaskPost under the tag "add_review_to_object". If
 * either field is empty, the click does nothing and shows no message.
 */
package com.beldario.appid1585.map_module;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyTaskPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class ReviewSendClickListener
    implements View.OnClickListener
{

    ReviewSendClickListener(AddReviewActivity activity, EditText nameEditText, EditText reviewEditText)
    {
        super();
        this.activity = activity;
        this.nameEditText = nameEditText;
        this.reviewEditText = reviewEditText;
    }

    final AddReviewActivity activity;
    final EditText nameEditText;
    final EditText reviewEditText;

    public void onClick(View view)
    {
        // Only exact emptiness blocks sending; a field holding only spaces counts as filled.
        if (!nameEditText.getText().toString().equals("") && !reviewEditText.getText().toString().equals(""))
        {
            activity.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("contact page", "review", "send review press", null).build());
            List list = new ArrayList();
            list.add(new BasicNameValuePair("type", "review"));
            list.add(new BasicNameValuePair("name", nameEditText.getText().toString()));
            list.add(new BasicNameValuePair("review", reviewEditText.getText().toString()));
            // Sent as the activity holds it; it is null when the screen was opened without a
            // "server_id" extra.
            list.add(new BasicNameValuePair("server_id", activity.serverId));
            (new MyTaskPost(activity, "add_review_to_object", list, null)).execute(new String[] {
                "http://mt.mapservice.example/map/api/saveDataFromApp"
            });
            // The thank-you dialog is shown right after the post starts, without waiting for the
            // reply; a failure is reported separately through the activity's onStatusChanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.default_thank_you));
            // The dialog listener receives this click listener, not the activity.
            builder.setPositiveButton(activity.getString(R.string.default_ok), new ReviewThanksDialogListener(this));
            builder.show();
        }
    }
}
