/*
 * A rounded, coloured button with a centred white label. A tap hands its type, url and name to
 * IntentChooser, except for the "send" type, which gets no listener.
 */
package com.beldario.appid1585.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.helper.RoundedDrawble;

public class EasyButton extends RelativeLayout {
    final String tag = "EasyButton";

    public EasyButton(Context context, String name, int color, String type, String url) {
        super(context);

        // Pressed and focused share gray drawables built from 10dp. The empty state set matches
        // every state, so it is added last to let those two win; it uses the given colour with
        // 7dp.
        StateListDrawable stateListDrawable = new StateListDrawable();
        RoundedDrawble rd = new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed  }, rd);
        rd = new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused }, rd);
        rd = new RoundedDrawble(Helper.dipToPixels(context, 7), color);
        stateListDrawable.addState(new int[]{  }, rd);
        setBackgroundDrawable(stateListDrawable);

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setText(name);
        textView.setTextSize(12f);
        textView.setTextColor(Color.WHITE);
        this.addView(textView, params);

        // A "send" button is left without any click handling.
        if(!type.equals("send")){
            setOnClickListener(new EasyButtonClickListener(this, context, type, url, name));
        }

    }
}
