/*
 * Gives an ImageView the same tinted circle background with a pressed variant as the large circle
 * view. Each constructor passes through to ImageView and also keeps the given context in a field.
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

public class SmallCircleView extends ImageView {
	final String tag = "SmallCircleView";
	/**
	 * Set by every constructor through setContext.
	 */
	Context context;

    public SmallCircleView(Context context) {
        super(context);
        setContext(context);
    }

    public SmallCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public SmallCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    @TargetApi(21)
    public SmallCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setContext(context);
    }
    
    private void setContext(Context context) {
    	this.context = context;
    }
    
    public void setPressedBackground(int color) {

		// Without mutate, setColor would change the state that other drawables loaded from the
		// same circle resource share.
		GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.circle).mutate();
		if (shape != null) {
			shape.setColor(color);

			GradientDrawable pressedShape = (GradientDrawable) getResources().getDrawable(R.drawable.circle_pressed);

			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedShape);
			// Order matters: the pressed entry is checked first, and the wildcard catches every
			// other state, including normal.
			stateListDrawable.addState(StateSet.WILD_CARD, shape);

			// setBackground exists only from API 16, so older devices use setBackgroundDrawable
			// for the same result.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(stateListDrawable);
			} else {
				setBackgroundDrawable(stateListDrawable);
			}
		}
    }
}
