/*
 * An ImageView whose background can become a tinted circle that swaps to a separate pressed circle
 * while touched. The constructors only pass through to ImageView. setPressedBackground does the
 * work and can be called again to change the colour.
 */
package com.beldario.appid1585.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.ImageView;

import com.beldario.appid1585.R;

public class BigCircleView extends ImageView {

    public BigCircleView(Context context) {
        super(context);
    }

    public BigCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BigCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPressedBackground(int color) {

		// mutate gives this view its own copy of the circle's state, so setting the colour does
		// not tint other users of the same drawable resource.
		GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.circle).mutate();
		if (shape != null) {
			shape.setColor(color);

			GradientDrawable pressedShape = (GradientDrawable) getResources().getDrawable(R.drawable.circle_pressed);

			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedShape);
			// A state list uses the first entry that matches, so the wildcard normal state must
			// come after the pressed one.
			stateListDrawable.addState(StateSet.WILD_CARD, shape);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(stateListDrawable);
			} else {
				setBackgroundDrawable(stateListDrawable);
			}
		}
    }
}
