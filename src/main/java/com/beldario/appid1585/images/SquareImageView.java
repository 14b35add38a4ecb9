/*
 * ImageView that always measures as a square, taking its width for both sides.
 */
package com.beldario.appid1585.images;

import android.content.Context;
import android.widget.ImageView;

final class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides the height from the first measure pass, so a 200-pixel-wide cell becomes 200
        // by 200.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

}
