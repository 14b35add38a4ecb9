/*
 * Shows each cart row (image, name, amount, price, remove icon) in a list and lets the user change
 * a row's amount through a number dialog. Rows arrive as a SparseArray of string maps read from
 * the orders database. After an edit the stored row is updated and refresh() reloads the whole
 * list from the hosting BusketActivity, which also redraws the totals. Removal is handed to
 * DeleteButton, which ends in the activity's refreshAdapter.
 */
package com.beldario.appid1585.cart_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.Orders;
import com.beldario.appid1585.helper.Settings;

import java.util.HashMap;

public class BusketAdapter extends BaseAdapter {
    final String tag = "Busketadapter";

    Context context;
    /**
     * Keyed by row position; getView reads it with items.get(position), which looks up by key, so
     * rows appear only when the keys run from 0 to size-1.
     */
    SparseArray<HashMap<String, String>> items;

    public BusketAdapter(Context context, SparseArray<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list with a fresh database read instead of patching it, so shown amounts and
     * totals match the stored rows; the context must be a BusketActivity or the cast throws
     * ClassCastException.
     */
    public void refresh() {
        BusketActivity activity = (BusketActivity) context;
        this.items = activity.loadOrders();
        activity.showTotals(this.items);
        this.notifyDataSetChanged();

    }




    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(tag, "getView");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row view is reused as it is; every field and listener below is set again, so
        // nothing from the row it showed before survives.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.busket_item, null);
        }
        final HashMap<String, String> item = items.get(position);

        ImageView productImage = (ImageView) convertView.findViewById(R.id.busket_item_image);

        // The loader is a process-wide singleton; it is configured when the first row is drawn and
        // reused afterwards.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        imageLoader.displayImage(item.get("icon_url"), productImage, options);

        TextView title = (TextView) convertView.findViewById(R.id.busket_item_title);
        title.setText(item.get("product_name"));

        final TextView amount = (TextView) convertView.findViewById(R.id.busket_item_amount);
        amount.setText(item.get("amount"));
        // The listener captures this row's item, and setting it on a recycled view replaces the
        // old one, so the dialog always edits the product now shown.
        amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                final EditText editText = new EditText(context);
                // Only digits can be typed.
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                alert.setView(editText);
                alert.setMessage("Введите количество:");
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = editText.getText().toString().trim();
                        // Only a whole number is saved; any other entry leaves the amount as it was.
                        if (!value.matches("[0-9]{1,9}")) {
                            return;
                        }

                        Settings settings = new Settings();
                        Orders db = new Orders(context, settings.getDbFileName(context));

                        ContentValues orders_args = new ContentValues();
                        orders_args.put("amount", value);

                        // Writes the new amount to the stored rows with this product_id, then
                        // reloads; the 1 to 9 digit limit keeps the value below 1,000,000,000, so
                        // it fits an int when totals parse it.
                        db.update(orders_args, "product_id=?", new String[] {item.get("product_id")});
                        refresh();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });

        TextView price = (TextView) convertView.findViewById(R.id.busket_item_price);
        price.setText(item.get("price"));

        ImageView delete = (ImageView) convertView.findViewById(R.id.busket_item_remove);

        // The instance is not kept; its constructor only attaches a click listener to the remove
        // icon, replacing any listener left from the recycled row.
        new DeleteButton(context, delete, item.get("product_id"));

        return convertView;
    }
}
