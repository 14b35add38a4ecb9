/*
 * A RelativeLayout that shows a coloured circle with a centred icon, and slides itself up or down
 * by changing its own bottom margin. The constructor builds the inner circle and icon first, then
 * applies XML attributes through setIcon and setCircleBackGround. The show and hide methods pass
 * this view and its current bottom margin to ShowAnimation or HideAnimation, which rewrite the
 * margin on every frame, so the parent must be a RelativeLayout.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.Helper;

public class CircleSmallView extends RelativeLayout {
    Context context;

    RelativeLayout circleLayout;
    ImageView icon;


    private void setAttrs(AttributeSet attributeSet){
        if (attributeSet!=null){
            // Styleable index 0 is the icon and index 1 is the circle colour, with Color.BLUE as
            // the default. The TypedArray is recycled after both values are read.
            TypedArray arr =  getContext().obtainStyledAttributes(attributeSet,
                    R.styleable.CircleSmallView,0,0);
            Drawable iconDrawable = arr.getDrawable(0);
            setIcon(iconDrawable);

            int color = arr.getColor(1,Color.BLUE);
            setCircleBackGround(color);

            arr.recycle();
        }
    }

    public void showCircleWithAnimate(){
        Log.d("CircleSmallView", "showCircleWithAnimate");

        setVisibility(VISIBLE);

        // The slide distance is 80 dp in pixels. Starting from a margin of 0, the view ends 80 dp
        // higher.
        int offset = (int)Helper.dipToPixels(context, 80);
        int startOffset = ((LayoutParams)getLayoutParams()).bottomMargin;
        ShowAnimation a = new ShowAnimation(this,startOffset, offset);

        a.setDuration(500);
        // The animation runs on the inner circle, but each frame moves this whole view by changing
        // its margin. It lasts 500 ms.
        circleLayout.startAnimation(a);
    }

    public void hideCircleWithAnimate(){
        Log.d("CircleSmallView", "showCircleWithAnimate");

        // The view is made visible before the slide starts. HideAnimation sets it to GONE when the
        // animation finishes.
        setVisibility(VISIBLE);

        int offset = (int)Helper.dipToPixels(context, 80);
        int startOffset = ((LayoutParams)getLayoutParams()).bottomMargin;
        HideAnimation a = new HideAnimation(this,startOffset, offset);

        a.setDuration(500);
        circleLayout.startAnimation(a);
    }

    public void setCircleBackGround(int color){
        // mutate() gives this view its own copy of the shared circle drawable, so setColor does
        // not recolour other views.
        GradientDrawable gradientDrawable = (GradientDrawable) context.getResources()
                                               .getDrawable(R.drawable.circle).mutate();
        if (gradientDrawable!=null){
            gradientDrawable.setColor(color);
            GradientDrawable pressedDrawable = (GradientDrawable) gradientDrawable.getConstantState()
                                                    .newDrawable().mutate();
            pressedDrawable.setColor(context.getResources().getColor(R.color.LightBlue));
            StateListDrawable drawable = new StateListDrawable();
            // The pressed state must be added before the wildcard, because StateListDrawable uses
            // the first entry that matches.
            drawable.addState(new int[]{android.R.attr.state_pressed},pressedDrawable);
            drawable.addState(StateSet.WILD_CARD,gradientDrawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                circleLayout.setBackground(drawable);
            } else {
                circleLayout.setBackgroundDrawable(drawable);
            }
        }
    }

    public void setIcon(Drawable iconDrawable){
        icon.setImageDrawable(iconDrawable);
    }

    public CircleSmallView(Context context) {
        // With no attributes, the circle has no icon or background until the setters are called.
        this(context, null);
    }

    public CircleSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        circleLayout = new RelativeLayout(context);
        icon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(CENTER_IN_PARENT);
        circleLayout.addView(icon, iconParams);
        addView(circleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This call must come last, because its setters write into circleLayout and icon.
        setAttrs(attrs);
    }
}
