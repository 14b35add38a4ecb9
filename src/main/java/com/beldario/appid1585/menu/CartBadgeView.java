/*
 * Builds the cart button from three parts: a hidden progress bar, a rounded cart icon placed to
 * its right, and a count label laid over them. The count shows how many rows the Orders table
 * holds, and tapping the badge opens the cart through IntentChooser. The count view is kept in a
 * static field, so reloadButtonValue can refresh it from elsewhere without a reference to the
 * badge.
 */
package com.beldario.appid1585.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.Orders;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.Settings;

import java.util.HashMap;

public class CartBadgeView extends RelativeLayout {
    /**
     * These fields are static, so each new badge replaces the references and reloadButtonValue
     * updates only the most recently built badge.
     */
    static TextView countView;
    static ProgressBar progressBar;

    public CartBadgeView(Context context) {
        super(context);

        int p = (int)Helper.dipToPixels(context, 5);
        setPadding(p, p, p, p);

        progressBar = new ProgressBar(context);

        int iconWidth = (int)Helper.dipToPixels(context,50);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The id lets the icon's RIGHT_OF rule point at the progress bar. Being INVISIBLE rather
        // than GONE, the bar still takes up its space.
        progressBar.setId(641);
        progressBar.setVisibility(View.INVISIBLE);
        this.addView(progressBar, params);

        ImageView cartImage = new ImageView(context);
        cartImage.setImageResource(R.drawable.busket);
        cartImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The icon is 50dp wide and fills the full height.
        LayoutParams iconParams =  new LayoutParams(iconWidth, LayoutParams.MATCH_PARENT);
        iconParams.addRule(RelativeLayout.RIGHT_OF, progressBar.getId());

        this.addView(cartImage, iconParams);

        int ph = (int)Helper.dipToPixels(context,14);
        int pv = (int)Helper.dipToPixels(context,10);
        cartImage.setPadding(ph,pv,ph,pv);

        float radius = Helper.dipToPixels(context, 10);
        float[] outerR = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};

        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);

        ColorsManager cm = new ColorsManager(context);
        drawable.getPaint().setColor(cm.getTitleColor());
        cartImage.setBackgroundDrawable(drawable);

        countView = new TextView(context);
        // Placeholder text, replaced by the order count at the end of the constructor.
        countView.setText("15");
        countView.setTextSize(10f);
        int mr = (int)Helper.dipToPixels(context,11);
        int mb = (int)Helper.dipToPixels(context,4);
        countView.setPadding(0,0,mr,mb);
        countView.setTextColor(Color.WHITE);
        countView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        // The label is 100dp wide and has no placement rule, so it sits at the top left. Its
        // right-bottom gravity, plus 11dp right and 4dp bottom padding, puts the number in the
        // lower right of that box.
        int w = (int)Helper.dipToPixels(context,100);

        LayoutParams countParams =  new LayoutParams(w, LayoutParams.MATCH_PARENT);

        this.addView(countView, countParams);

        reloadButtonValue(context);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IntentChooser(context, "busket", null, "");
            }
        });
    }


    /**
     * Does nothing until a badge has been built. Otherwise it reads product_id from every Orders
     * row and shows the row count, so three rows display "3".
     */
    public static void reloadButtonValue(Context context){
        if(CartBadgeView.countView!=null){
            Log.d("ActionBarView", "reloadButtonValue");

            Settings settings = new Settings();

            Orders dbTable = new Orders(context, settings.getDbFileName(context));

            SparseArray<HashMap<String, String>> orders = dbTable.select(new String[] {"product_id"});

            CartBadgeView.countView.setText("" + orders.size());
        }
    }


}
