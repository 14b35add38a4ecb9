/*
 * Review form for one map object. It gives the send text view a gray pressed background and a
 * title-colored normal background, and reads the target's "server_id" from the intent. It then
 * passes both edit texts to ReviewSendClickListener, which reads tracker and serverId from this
 * activity to log and post the review. The outcome of that post arrives through onStatusChanged.
 */
package com.beldario.appid1585.map_module;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.SubActivity;

public class AddReviewActivity extends SubActivity {

    com.google.analytics.tracking.android.EasyTracker tracker;
    /**
     * Starts empty but is replaced in onCreate by the "server_id" extra, which is null if the
     * extra is absent; the listener sends it as is.
     */
    String serverId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_review);
        super.loadLeftMenu();
        tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(this);

        final EditText nameEditText = (EditText) findViewById(R.id.add_review_name_edittext);
        final EditText reviewEditText = (EditText) findViewById(R.id.add_review_text_edittext);
        TextView send = (TextView) findViewById(R.id.add_review_send_button);

        // A StateListDrawable picks the first matching state in insertion order. The pressed state
        // must therefore be added before the empty catch-all at the addState call below; reversed,
        // the empty set would match every state and the gray would never show.
        StateListDrawable drawable = new StateListDrawable();

        ShapeDrawable shapeDrawablePressed = new ShapeDrawable(new RectShape());
        shapeDrawablePressed.getPaint().setColor(getResources().getColor(R.color.Gray));
        drawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawablePressed);

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        ColorsManager colorsManager = new ColorsManager(this);
        shapeDrawable.getPaint().setColor(colorsManager.getTitleColor());
        drawable.addState(new int[]{}, shapeDrawable);

        // setBackground exists only from API 16; older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            send.setBackground(drawable);
        } else {
            send.setBackgroundDrawable(drawable);
        }

        Intent intent = getIntent();
        serverId = intent.getStringExtra("server_id");
        send.setOnClickListener(new ReviewSendClickListener(this, nameEditText, reviewEditText));
    }

    @Override
    public void setActionBarTitle() {

    }

    /**
     * The server's answer to the review post. The thank-you dialog is already shown when it
     * arrives, so only a failure is reported.
     */
    public void onStatusChanged(String status) {
        // Any status other than exactly "success" counts as a failure, including a different
        // letter case.
        if (!status.equals("success"))
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
    }
}
