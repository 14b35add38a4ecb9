/*
 * Gives the same rounded, state-dependent background and centred white label as EasyButton, but
 * with a caller-chosen text size. It has no click handling, so it serves as a styled label.
 */
package com.beldario.appid1585.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.helper.RoundedDrawble;

public class LabelButton extends RelativeLayout {
    final String tag = "EasyButton";

    public LabelButton(Context context, String name, int color, int textSize) {
        super(context);

        StateListDrawable stateListDrawable = new StateListDrawable();
        RoundedDrawble rd = new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed  }, rd);
        rd = new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused }, rd);
        rd = new RoundedDrawble(Helper.dipToPixels(context, 7), color);
        // The empty state set matches every state, so it goes last, after pressed and focused,
        // which both use gray.
        stateListDrawable.addState(new int[]{  }, rd);
        setBackgroundDrawable(stateListDrawable);

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setText(name);
        // The int is widened to float and read in scaled pixels, so 14 gives 14sp.
        textView.setTextSize(textSize);
        textView.setTextColor(Color.WHITE);
        this.addView(textView, params);


    }
}
