/*
 * Wires a cart row's remove icon so that a tap deletes that product's rows from the orders
 * database, refreshes the cart badge and then asks the hosting BusketActivity to rebuild its list.
 */
package com.beldario.appid1585.cart_module;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.beldario.appid1585.database.Orders;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.menu.CartBadgeView;

public class DeleteButton {
    final String tag = "DeleteButton";

    public DeleteButton(final Context context, ImageView deleteBtn, final String productId) {

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteProduct(context, productId);
            }
        });
    }

    /**
     * The context must be a BusketActivity, or the final cast throws ClassCastException after the
     * row is already deleted; below API 11 (Honeycomb) the badge is not reloaded.
     */
    final void deleteProduct(Context context, String productId) {
        Log.d(tag, "try to delete " + productId);
        Settings settings = new Settings();
        Orders db = new Orders(context, settings.getDbFileName(context));
        db.delete("product_id=?", new String[]{productId});
        //обновление бейджа
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            CartBadgeView.reloadButtonValue(context);
        }
        //обновление списка
        ((BusketActivity) context).refreshAdapter();

    }
}
