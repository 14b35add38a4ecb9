/*
 * A LinearLayout whose inner circle holds a centred icon and text label, and can be shaken or
 * rotated. The constructor creates the children before it reads XML attributes, because the
 * attribute setters write into those children. Every animation runs on the inner circleLayout, not
 * on this view. The background is the shared circle drawable, with a LightBlue version for the
 * pressed state.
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
import android.util.StateSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1585.R;

public class CircleView extends LinearLayout {
    Context context;

    RelativeLayout circleLayout;
    ImageView icon;
    TextView text;


    private void startRotate180() {
        Animation anim = AnimationUtils.loadAnimation(context,R.anim.rotate_around_center_point_180);
        circleLayout.startAnimation(anim);
    }
    private void startRotate360() {
        Animation anim = AnimationUtils.loadAnimation(context,R.anim.rotate_around_center_point_360);
        circleLayout.startAnimation(anim);
    }

    private void setAttrs(AttributeSet attributeSet){
        if (attributeSet!=null){
            TypedArray arr =  getContext().obtainStyledAttributes(attributeSet,
                    R.styleable.CircleView,0,0);
            // Styleable indices are 0 for the icon, 1 for the circle colour (default Color.BLUE)
            // and 2 for the text colour (default Color.WHITE).
            Drawable iconDrawable = arr.getDrawable(0);
            setIcon(iconDrawable);

            int color = arr.getColor(1,Color.BLUE);
            setCircleBackGround(color);

            int textColor = arr.getColor(2,Color.WHITE);
            setCircleTextColor(textColor);

            arr.recycle();
        }
    }

    public void shakeCircle(){
        // Each call loads a new vibrate animation and starts it on the circle.
        Animation anim = AnimationUtils.loadAnimation(context,R.anim.vibrate);
        circleLayout.startAnimation(anim);
    }

    public void setCircleBackGround(int color){
        GradientDrawable gradientDrawable = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.circle).mutate();
        if (gradientDrawable!=null){
            // The mutated copy keeps the colour change away from other users of R.drawable.circle.
            // The pressed copy is mutated separately and filled with LightBlue.
            gradientDrawable.setColor(color);
            GradientDrawable pressedDrawable = (GradientDrawable) gradientDrawable.getConstantState()
                    .newDrawable().mutate();
            pressedDrawable.setColor(context.getResources().getColor(R.color.LightBlue));
            StateListDrawable drawable = new StateListDrawable();
            // Pressed comes before the wildcard, because the first matching state wins and the
            // wildcard matches every state.
            drawable.addState(new int[]{android.R.attr.state_pressed},pressedDrawable);
            drawable.addState(StateSet.WILD_CARD,gradientDrawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                circleLayout.setBackground(drawable);
            } else {
                circleLayout.setBackgroundDrawable(drawable);
            }
        }
    }

    public void setCircleText(String label){
        text.setText(label);
    }

    public void setCircleTextColor(int color){
        text.setTextColor(color);
    }

    public void setCircleTextWithAnimate(String label){
        // Both rotations are started on circleLayout within the same call. The text changes at
        // once, not when a rotation ends.
        startRotate180();
        setCircleText(label);
        startRotate360();
    }

    public void setIcon(Drawable iconDraw){
        icon.setImageDrawable(iconDraw);
    }

    public CircleView(Context context) {
        // With null attributes, no icon, background or text colour is applied.
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The circle holds the icon with the text centred over it.
        circleLayout = new RelativeLayout(context);
        icon = new ImageView(context);
        text = new TextView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        circleLayout.addView(icon, iconParams);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        circleLayout.addView(text, textParams);
        addView(circleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setAttrs(attrs);
    }
}
